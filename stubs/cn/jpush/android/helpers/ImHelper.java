// Stand-in for the JPush SDK's ImHelper (IM messages over the push server connection). The server
// can't be had: every IM request waits for an answer that never comes and times out.
package cn.jpush.android.helpers;

import android.content.Context;
import android.util.Log;

public final class ImHelper {
	/** No IM message type goes without an answer. */
	public static boolean isNoResponse(int imType) {
		return false;
	}

	public static void handleTimeout(Context context) {
		Log.w("ImHelper", "IM login timed out: no push server");
	}
}
