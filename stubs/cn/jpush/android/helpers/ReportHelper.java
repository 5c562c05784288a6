// Stand-in for the JPush SDK's ReportHelper, which reports a message's fate (received, shown,
// failed, by code) to the push server. The server can't be had: the reports go to the log only.
package cn.jpush.android.helpers;

import android.content.Context;
import android.util.Log;

public final class ReportHelper {
	private static final String TAG = "ReportHelper";

	public static void report(String messageId, int code, Context context) {
		Log.d(TAG, "message " + messageId + ": " + code);
	}

	public static void report(String messageId, int code, String info, Context context) {
		Log.d(TAG, "message " + messageId + ": " + code + " " + info);
	}

	public static void reportStatus(String messageId, int code, Context context) {
		Log.d(TAG, "message " + messageId + " status " + code);
	}
}
