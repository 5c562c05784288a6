// Stand-in for PLDroidPlayer's common.Logger (not served).
package com.pili.pldroid.player.common;

import android.util.Log;

public class Logger {
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
