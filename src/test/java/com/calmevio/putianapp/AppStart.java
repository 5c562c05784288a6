/*
 * Starts the backend on fixed port 8765, then drives the app through Robolectric from
 * SplashActivity onward, printing the visible texts and open dialogs of each screen it reaches.
 * After the splash it follows whichever activity was started, taps startBtn if that screen has
 * one, then taps four bottom tabs in turn and reports any activity a tab asks to open without
 * following it. `next` and `settle` move the run forward; `show` and `collect` only read and print
 * views. The backend is stopped in a finally block, so a failing step still frees the port.
 */
package com.calmevio.putianapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevio.putianapp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): the backend on the port the app's server setting names, then the
 * app from its launcher activity, as a user opening it would, printing what each screen it reaches shows.
 * Run with {@code mvn -B test -Dtest=AppStart}; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer backend = new BackendServer();
		backend.start(8765);
		try {
			Application app = RuntimeEnvironment.getApplication();
			// All of these permissions are granted up front, so no screen stops at a runtime
			// permission prompt.
			shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
			// `setup()` takes the splash through create, start, resume and its first layout before
			// anything is printed.
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			show(screen);
			// Runs every main-looper message posted with a delay of up to 3 seconds of simulated
			// time, so delayed work on the splash gets its turn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			screen = next(screen);
			show(screen);
			// The start button is optional; a screen without it leaves the run on the same
			// activity.
			View start = screen.findViewById(R.id.startBtn);
			if (start != null) {
				start.performClick();
				screen = next(screen);
				settle();
				show(screen);
			}
			for (int id : new int[] {R.id.nav_item_zhipt, R.id.nav_item_msg, R.id.nav_item_me, R.id.nav_item_index}) {
				View tab = screen.findViewById(id);
				if (tab != null) {
					tab.performClick();
					settle();
					System.out.println("-- tab " + screen.getResources().getResourceEntryName(id));
					show(screen);
					// A tab that starts another activity is only reported by its short class name;
					// the run stays on the current screen.
					Intent asked = shadowOf(screen).getNextStartedActivity();
					if (asked != null) {
						System.out.println("   (opens " + asked.getComponent().getShortClassName() + ")");
					}
				}
			}
			settle();
			show(screen);
		} finally {
			backend.stop();
		}
	}

	/**
	 * Returns `from` itself when nothing was started, so callers can call it whether or not the
	 * screen moved on.
	 */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return from;
		}
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// The started intent is passed on, so its extras reach the new activity as they would on a
		// device.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * 100 rounds of idling plus 20 ms sleeps gives about 2 seconds of real time for background
	 * replies to post to the main looper and run there.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void show(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
		// `getShownDialogs` still lists dialogs that were dismissed, so only those still showing
		// are printed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				List<String> dialogTexts = new ArrayList<String>();
				collect(dialog.getWindow().getDecorView(), dialogTexts);
				System.out.println("   dialog: " + String.join(" | ", dialogTexts));
			}
		}
	}

	/**
	 * Depth-first and in view order: a view that is not VISIBLE cuts off its whole subtree, and
	 * empty texts are dropped, so a screen prints like "== SplashActivity: a | b".
	 */
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
