/*
 * One test walks the app from its splash screen by touch alone and checks each screen and dialog
 * on the way. The app's own activity starts aren't run here: opened takes the intent that the last
 * touch produced and builds that activity with Robolectric, so each step relies on the touch
 * before it having started exactly one screen. usable numbers each check through the shared step
 * field and fails with the list of faults, and waitFor covers views that fill in only once the
 * backend's replies arrive from other threads.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calmevio.putianapp.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * On a phone of 360 by 740 dp, drawn with native graphics, a user goes in by touch from the launcher: the guide's
 * pages, the main screen and its tabs, the sign-in, the Me tab's settings, a post of the home list and its menu. On
 * each screen and dialog, no control or text that the code uses is 0 px, off the screen, covered, without its word or
 * in the colour of its background, and each touch reaches the control it is aimed at. Each view's size and place is
 * printed, and a picture of each screen, numbered in the order of the walk, is kept under target/shots.
 */
@Config(qualifiers = "w360dp-h740dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkJobTest extends BackendTestBase {

	/** The walk's screens so far: each picture's number. */
	private int step;

	@Test
	public void eachWayInFromTheStartShowsItsControlsOnAPhone() throws Exception {
		// setup creates, starts, resumes and shows the splash; the 2 s idle then runs whatever it
		// posted with a delay of up to that long, after which it must have started the next
		// screen.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		usable(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity guide = opened(splash);
		usable(guide);

		// Two swipes move the guide on two pages before its startBtn is touched.
		ScreenCheck.swipeLeft(guide.findViewById(R.id.ScrollLayout));
		ScreenCheck.swipeLeft(guide.findViewById(R.id.ScrollLayout));
		ScreenCheck.tap(guide.findViewById(R.id.startBtn));
		final Activity main = opened(guide);
		// The main screen fills in from backend replies: the check waits until a dialog with the
		// text 更新 is up and the seeded post's title is listed, so views that come late aren't
		// missed.
		waitFor(() -> shownDialogWith("更新") != null && viewWithText(main.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		usable(main);
		// Each tab is checked only after its touch has been handled.
		for (int tab : new int[] {R.id.nav_item_zhipt, R.id.nav_item_me}) {
			ScreenCheck.tap(main.findViewById(tab));
			settle();
			usable(main);
		}

		// With nobody logged in, this touch starts another screen, which is then filled in and
		// used as the login screen.
		ScreenCheck.tap(main.findViewById(R.id.nav_item_msg));
		final Activity login = opened(main);
		usable(login);
		((EditText) login.findViewById(R.id.login_account_et)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
		ScreenCheck.tap(login.findViewById(R.id.login_btn));
		// Logging in goes to the backend and its reply arrives on the main looper, so the wait
		// runs that looper until the login screen finishes itself.
		waitFor(login::isFinishing);

		// Logged in now, the same tab is shown in the main screen itself rather than starting a
		// screen.
		ScreenCheck.tap(main.findViewById(R.id.nav_item_msg));
		settle();
		usable(main);
		ScreenCheck.tap(main.findViewById(R.id.nav_item_me));
		settle();
		usable(main);
		ScreenCheck.tap(main.findViewById(R.id.layout_setting));
		usable(opened(main));

		ScreenCheck.tap(main.findViewById(R.id.nav_item_index));
		// The seeded post is touched by its title in the home list.
		ScreenCheck.tap(viewWithText(main.getWindow().getDecorView(), "木兰溪边的晚霞"));
		final Activity post = opened(main);
		waitFor(() -> viewWithText(post.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		usable(post);
		ScreenCheck.tap(post.findViewById(R.id.right_titlebar_layout));
		// The title bar's menu is a PopupWindow, not a dialog, so it is checked from its own root
		// and numbered with the shared step.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
		assertEquals("[]", ScreenCheck.faults(menu, String.format("%02d_post_menu", ++step), true).toString());
	}

	/** The screen and each dialog shown over it have no faults. */
	private void usable(Activity screen) throws Exception {
		// Step 3 on MainActivity gives 03_MainActivity, and its dialogs 03_MainActivity_dialog1,
		// 03_MainActivity_dialog2 and so on.
		String name = String.format("%02d_%s", ++step, screen.getClass().getSimpleName());
		List<String> faults = ScreenCheck.faults(screen.getWindow().getDecorView(), name, true);
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				faults.addAll(ScreenCheck.faults(dialog.getWindow().getDecorView(), name + "_dialog" + ++shown, true));
			}
		}
		// Comparing the list's text with [] puts every fault into the failure message, prefixed by
		// the screen's class name.
		assertEquals(screen.getClass().getSimpleName(), "[]", faults.toString());
	}

	/** The screen that the last touch started. */
	private static Activity opened(Activity from) throws Exception {
		// When the last touch started nothing, intent is null and this fails with a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// Built with the intent itself, so the screen receives its extras as if the app had
		// started it.
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return screen;
	}

	private static void settle() throws InterruptedException {
		// About half a second: 25 rounds of running the main looper's queued tasks, each followed
		// by a 20 ms sleep so that replies posted by other threads in between are handled too.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
