// Stand-in for cn.jpush.android.api.JPushInterface (JPush SDK, not served). There is no push
// server: init() gives the device a registration id (made once, kept in preferences) and announces
// it; tags are kept locally; a test hands messages to deliverMessage/deliverNotification/
// openNotification, which broadcast them to the app's receivers the way the SDK does.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "cn.jpush.android.stub";
	private static final String KEY_REG_ID = "registration_id";
	private static final String KEY_STOPPED = "push_stopped";
	private static final String KEY_TAGS = "tags";
	private static final String KEY_NEXT_ID = "next_notification_id";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Registers the device: the first time, makes its registration id and announces it. */
	public static void init(Context context) {
		SharedPreferences p = prefs(context);
		// Unlike the JPush SDK, whose registration id comes from its server, this stub makes the
		// id on the device: 8 random bytes as 16 hex digits, so bytes 0x0a, 0xff begin it "0aff".
		if (p.getString(KEY_REG_ID, "").length() == 0) {
			byte[] b = new byte[8];
			new SecureRandom().nextBytes(b);
			StringBuilder id = new StringBuilder();
			for (byte x : b) {
				id.append(String.format("%02x", x & 0xff));
			}
			p.edit().putString(KEY_REG_ID, id.toString()).commit();
			Bundle extras = new Bundle();
			extras.putString(EXTRA_REGISTRATION_ID, id.toString());
			send(context, ACTION_REGISTRATION_ID, extras);
		}
	}

	/** The id made by init(), or "" before the device is registered. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	/** The builder of notifications of builderId: the app sets none of its own, so the basic one. */
	public static PushNotificationBuilder getNotificationBuilder(int builderId) {
		return new BasicPushNotificationBuilder(cn.jpush.android.PushConstants.appContext);
	}

	/** The app sets no notification builder of its own. */
	public static boolean hasCustomBuilder(int builderId) {
		return false;
	}

	/** Activity statistics of the SDK; nothing is collected. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Replaces the device's tag set, then reports code 0 on the main thread. */
	public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
		final Set<String> stored = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
		prefs(context).edit().putStringSet(KEY_TAGS, stored).commit();
		if (callback != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null, stored);
				}
			});
		}
	}

	public static Set<String> getTags(Context context) {
		return new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
	}

	/** Delivers a custom message (not shown as a notification). Returns false while push is stopped. */
	public static boolean deliverMessage(Context context, String message, String extraJson) {
		if (isPushStopped(context)) {
			return false;
		}
		Bundle extras = new Bundle();
		extras.putString(EXTRA_MESSAGE, message);
		extras.putString(EXTRA_EXTRA, extraJson == null ? "" : extraJson);
		send(context, ACTION_MESSAGE_RECEIVED, extras);
		return true;
	}

	/** Delivers a notification; returns its id (for openNotification), or -1 while push is stopped. */
	public static int deliverNotification(Context context, String title, String alert, String extraJson) {
		if (isPushStopped(context)) {
			return -1;
		}
		SharedPreferences p = prefs(context);
		int id = p.getInt(KEY_NEXT_ID, 1);
		p.edit().putInt(KEY_NEXT_ID, id + 1).commit();
		send(context, ACTION_NOTIFICATION_RECEIVED, notificationExtras(id, title, alert, extraJson));
		return id;
	}

	/** The user taps notification id: the app's receiver gets NOTIFICATION_OPENED. */
	public static void openNotification(Context context, int id, String title, String alert, String extraJson) {
		send(context, ACTION_NOTIFICATION_OPENED, notificationExtras(id, title, alert, extraJson));
	}

	private static Bundle notificationExtras(int id, String title, String alert, String extraJson) {
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_NOTIFICATION_ID, id);
		extras.putString(EXTRA_NOTIFICATION_TITLE, title);
		extras.putString(EXTRA_ALERT, alert);
		extras.putString(EXTRA_EXTRA, extraJson == null ? "" : extraJson);
		return extras;
	}

	/**
	 * Broadcasts as the SDK does (action, category = package) to each receiver the app declares,
	 * or, when none can be listed, to the app's package.
	 */
	private static void send(Context context, String action, Bundle extras) {
		Context app = context.getApplicationContext();
		String pkg = app.getPackageName();
		ActivityInfo[] receivers = null;
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_RECEIVERS);
			receivers = info.receivers;
		} catch (PackageManager.NameNotFoundException e) {
			// fall through to the package-wide broadcast
		}
		if (receivers == null || receivers.length == 0) {
			app.sendBroadcast(intent(action, pkg, extras));
			return;
		}
		for (ActivityInfo r : receivers) {
			Intent i = intent(action, pkg, extras);
			i.setComponent(new ComponentName(pkg, r.name));
			app.sendBroadcast(i);
		}
	}

	private static Intent intent(String action, String pkg, Bundle extras) {
		Intent i = new Intent(action);
		i.addCategory(pkg);
		i.setPackage(pkg);
		i.putExtras(extras);
		return i;
	}
}
