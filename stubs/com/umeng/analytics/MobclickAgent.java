// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics, not served): page and session
// statistics are not collected; the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Error reports go nowhere. */
	public static void reportError(Context context, String error) {
	}

	/** Called before the app ends its process; nothing is pending to save. */
	public static void onKillProcess(Context context) {
	}
}
