package cn.jpush.android.util;

import android.util.Base64;

public final class Base64Encoder {
	/** flags as android.util.Base64's (10 = URL_SAFE | NO_WRAP). */
	public static String encode(byte[] data, int flags) {
		// The text has line breaks unless NO_WRAP is in flags.
		return Base64.encodeToString(data, flags);
	}
}
