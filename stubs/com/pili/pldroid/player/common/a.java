// Stand-in for PLDroidPlayer's obfuscated logger common.a (not served): a is the top log level the
// "log-level" option counts down from; a(level) sets the option's level (0 verbose .. 4 errors only,
// 5 none); a(tag, msg) logs a debug line, c(tag, msg) an error line.
package com.pili.pldroid.player.common;

import android.util.Log;

public class a {
	public static int a = 5;
	private static int level = 2;

	public static void a(int logLevel) {
		level = logLevel;
	}

	public static void a(String tag, String msg) {
		if (level <= 1) {
			Log.d(tag, msg);
		}
	}

	public static void c(String tag, String msg) {
		if (level <= 4) {
			Log.e(tag, msg);
		}
	}
}
