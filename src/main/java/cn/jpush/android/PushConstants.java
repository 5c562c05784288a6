package cn.jpush.android;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.service.PushService;
import cn.jpush.android.util.PushUtil;

/** Process-wide state of the push SDK, filled by {@link #init(Context)} and by the running PushService. */
public final class PushConstants {
	public static final int SDK_VERSION_CODE = 1;
	public static final String SDK_VERSION_NAME = "1.0";

	public static Context appContext;
	public static String appKey;
	/** The app's package: the category of the SDK's broadcasts to the app. */
	public static String category;
	/** The PushService of this process once it runs. */
	public static PushService core;
	/** Handler of the running PushService. */
	public static Handler serviceHandle;
	/** PushService runs in a process of its own. */
	public static boolean multiProcess;
	public static boolean remoteServiceEnabled;

	/** Returns false when the app declares no app key (the SDK then stays off). */
	public static synchronized boolean init(Context context) {
		// Only the first call sets these fields; a later call keeps the first values but still
		// rechecks the key.
		if (appContext == null) {
			appContext = context.getApplicationContext();
			category = appContext.getPackageName();
			appKey = PushUtil.getAppKey(appContext);
		}
		// A null or empty key gives false on every call.
		return appKey != null && appKey.length() > 0;
	}
}
