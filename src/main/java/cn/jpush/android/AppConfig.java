package cn.jpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.jpush.android.util.JsonStorage;

import org.json.JSONException;
import org.json.JSONObject;

/** Values of the push SDK that outlive the process, kept in the SDK's preferences. */
public final class AppConfig {
	/**
	 * Other SDK files are kept in their own preference files, so these keys clash only with keys
	 * in this file.
	 */
	private static final String PREFS = "cn.jpush.android.config";
	private static long sequence = 0;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Null until PushConstants.init has run, so every getter below returns its default before
	 * then.
	 */
	private static SharedPreferences prefs() {
		return PushConstants.appContext == null ? null : prefs(PushConstants.appContext);
	}

	private static long getLong(String key, long def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getLong(key, def);
	}

	private static int getInt(String key, int def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getInt(key, def);
	}

	/** Heartbeat interval in seconds. */
	public static int getInterval() {
		// Falls back to ConnectionConfig.keepAliveInterval (290 unless changed) when no interval
		// is stored.
		return getInt("heartbeat_interval", ConnectionConfig.keepAliveInterval);
	}

	public static int getReconnectInterval() {
		return getInt("reconnect_interval", 0);
	}

	/** The device got its uid and secret from the push server. */
	public static boolean isRegistered() {
		// Both parts are needed: a uid without a secret, or a secret without a uid, counts as not
		// registered.
		return getUid() > 0 && getSecret().length() > 0;
	}

	public static long getUid() {
		return getLong("uid", 0);
	}

	public static String getSecret() {
		SharedPreferences p = prefs();
		return p == null ? "" : p.getString("secret", "");
	}

	/** Next request id of this process. */
	public static synchronized long nextSequence() {
		// Seeded once per process from the clock and kept below 100000000. For example,
		// 1700000123456 ms gives 123456, and the first id is 123457.
		if (sequence == 0) {
			sequence = System.currentTimeMillis() % 100000000L;
		}
		return ++sequence;
	}

	/**
	 * Takes its own context, so unlike the getters above it works before init; context must not be
	 * null.
	 */
	public static int getPushStatus(Context context) {
		return prefs(context).getInt("push_status", 0);
	}

	public static void setPushStatus(Context context, int status) {
		prefs(context).edit().putInt("push_status", status).commit();
	}

	public static void setPushSwitch(Context context, boolean on) {
		prefs(context).edit().putBoolean("push_switch", on).commit();
	}

	/** Queues a report (a JSON object) for upload with the SDK's other reports. */
	public static void reportMessage(Context context, String msg) {
		try {
			// Text that is not a JSON object is dropped without any trace.
			JsonStorage.cacheObject(context, new JSONObject(msg));
		} catch (JSONException e) {
			// not a report
		}
	}

	public static void saveNotificationBuilder(Context context, String builderId, String builder) {
		prefs(context).edit().putString("notification_builder_" + builderId, builder).commit();
	}

	public static void setBadgeCount(Context context, int count) {
		prefs(context).edit().putInt("badge_count", count).commit();
	}

	public static long getLastServiceWakeTime() {
		return getLong("last_service_wake", 0);
	}

	public static void setLastServiceWakeTime(long time) {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putLong("last_service_wake", time).commit();
		}
	}

	public static int getMaxNotificationCount(Context context) {
		// 5 when the value was never stored.
		return prefs(context).getInt("max_notification_count", 5);
	}

	public static String getPlatform() {
		return "a";
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Id of this device's reports: its uid. */
	public static long getReportId() {
		return getUid();
	}

	/** Reports are sent only once the device is registered. */
	public static boolean isReportEnabled() {
		return isRegistered();
	}

	/** Server time in seconds, from the offset learnt at login (none without a server). */
	public static long getServerTime() {
		// In seconds; with no stored offset this is simply the device clock.
		return System.currentTimeMillis() / 1000 + getLong("server_time_offset", 0);
	}

	public static String getVersion() {
		return PushConstants.SDK_VERSION_NAME;
	}

	/** The SDK was initialised in this process. */
	public static boolean isReady() {
		return PushConstants.appContext != null;
	}
}
