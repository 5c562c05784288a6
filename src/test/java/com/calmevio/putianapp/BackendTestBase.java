package com.calmevio.putianapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Runs each test against a fresh backend on a free port of 127.0.0.1, with the app's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

	protected BackendServer backend;
	/** The server address the app set up at its start, before the test points it at its own backend. */
	protected String configuredBaseUrl;

	@Before
	public void startBackend() throws Exception {
		// each test starts as a new process would: nobody logged in
		App.currentUser = null;
		App.sessionKey = null;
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
	public void stopBackend() throws Exception {
		// a task still waiting for its reply posts its result now, to this test's main looper, not to the next test's
		final CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(30, TimeUnit.SECONDS);
		endDrawingLooperThreads();
		backend.stop();
	}

	/**
	 * The startup and update checks (Home, MainActivity, Setting) show their dialogs on a looper thread of
	 * their own and then loop for good. Each looper but the main one first gets through what it is doing (a
	 * check still waiting for its reply shows its dialog only then); each that showed a dialog then dismisses
	 * it on that looper and quits, and its thread is joined, so that nothing draws on it during Robolectric's
	 * reset, which takes the displays away and waits on every drawing looper still alive.
	 */
	private static void endDrawingLooperThreads() throws Exception {
		List<Looper> others = new ArrayList<Looper>();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				others.add(looper);
			}
		}
		for (Looper looper : others) {
			runOn(looper, () -> { });
		}
		Map<Looper, List<Dialog>> drew = new LinkedHashMap<Looper, List<Dialog>>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Looper looper = ReflectionHelpers.<Handler>getField(dialog, "mHandler").getLooper();
			if (others.contains(looper)) {
				drew.computeIfAbsent(looper, l -> new ArrayList<Dialog>()).add(dialog);
			}
		}
		for (final Map.Entry<Looper, List<Dialog>> shown : drew.entrySet()) {
			runOn(shown.getKey(), () -> {
				try {
					for (Dialog dialog : shown.getValue()) {
						dialog.dismiss();
					}
				} finally {
					shown.getKey().quit();
				}
			});
			shown.getKey().getThread().join(30000);
		}
	}

	/** Runs the task on the looper (past the barrier of a frame to come) once it loops, and waits for it. */
	private static void runOn(Looper looper, Runnable task) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		if (Handler.createAsync(looper).post(() -> {
			try {
				task.run();
			} finally {
				done.countDown();
			}
		})) {
			done.await(30, TimeUnit.SECONDS);
		}
	}

	/** Logs a seeded user in as the Login screen does: doUserLogin, then App.currentUser and the session key. */
	protected static void loginAs(String userName, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("passWord", Md5Util.md5(password));
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin);
		App.currentUser = ApiHelper.fromJson(ApiHelper.parseResult(reply).getResultData(), UserBO.class);
		App.sessionKey = App.currentUser.getSessionKey();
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

	/**
	 * Runs the taps while the app's background tasks wait behind a held one, as on a slow network, then
	 * lets them all finish and hands their results to the main looper.
	 */
	protected static void whileTasksWait(org.junit.function.ThrowingRunnable taps) throws Throwable {
		final CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			taps.run();
		} finally {
			held.countDown();
		}
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		org.junit.Assert.assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets every request the app has sent get its answer (or its failure), and hands them to the main looper. */
	protected static void repliesIn() throws Exception {
		java.util.concurrent.ThreadPoolExecutor requests = ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(ApiClient.class, "client"), "threadPool");
		long sent = requests.getTaskCount();
		waitFor(() -> requests.getCompletedTaskCount() >= sent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run (replies of the HTTP threads arrive there) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A condition that reads the backend's lists while a request of the app changes them is asked again. */
	private static boolean holds(Callable<Boolean> condition) throws Exception {
		try {
			return condition.call();
		} catch (java.util.ConcurrentModificationException e) {
			return false;
		}
	}

	/** The shown dialog holding a text view with this text, or null. */
	protected static Dialog shownDialogWith(String text) {
		while (true) {
			try {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null) {
						return dialog;
					}
				}
				return null;
			} catch (java.util.ConcurrentModificationException e) {
				// another looper of the app showed a dialog meanwhile: look again
			}
		}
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
