package com.calmevio.putianapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevio.putianapp.receiver.JpushReceiver;
import com.calmevio.putianapp.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Runs each test against a fresh backend stand-in on a free port of 127.0.0.1, with the app's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

	protected BackendServer backend;
	/** The server address the app set up at its start, before the test points it at its own stand-in. */
	protected String configuredBaseUrl;

	@Before
	public void startBackend() throws Exception {
		// each test starts as a new process would: nobody logged in
		App.currentUser = null;
		App.cityName = null;
		// and no push notification tapped: every new MainActivity routes JpushReceiver's last message again
		JpushReceiver.lastMessage = null;
		backend = new BackendServer();
		configuredBaseUrl = ApiClient.baseUrl;
		ApiClient.baseUrl = "http://127.0.0.1:" + backend.start(0) + "/App";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Lets the main looper run (replies of the HTTP threads arrive there) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The shown dialog holding a text view with this text, or null. */
	protected static Dialog shownDialogWith(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null) {
				return dialog;
			}
		}
		return null;
	}

	protected static View viewWithText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String nextStarted(Activity activity) {
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
