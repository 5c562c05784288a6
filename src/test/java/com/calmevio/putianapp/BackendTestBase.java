package com.calmevio.putianapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevio.putianapp.receiver.JpushReceiver;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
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

	/** Logs a seeded user in as the Login screen does: doUserLogin, then App.currentUser and the session key. */
	protected static void loginAs(String userName, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("passWord", Md5Util.md5(password));
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin);
		App.currentUser = ApiHelper.fromJson(ApiHelper.parseResult(reply).getResultData(), UserBO.class);
		App.cityName = App.currentUser.getSessionKey();
	}

	/** The started activity of this class, taken from all that the app has started. */
	protected static Intent started(Class<?> type) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Lets the main looper run (replies of the HTTP threads arrive there) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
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
