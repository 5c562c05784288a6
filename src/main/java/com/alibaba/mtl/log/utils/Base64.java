package com.alibaba.mtl.log.utils;

/**
 * Base64 of the log SDK; flags as in android.util.Base64 (2 = NO_WRAP).
 */
public class Base64 {
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
