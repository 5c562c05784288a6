package com.alibaba.mtl.log.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	public static byte[] getMd5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** Lower-case hex of the MD5 of data, or "" when there is none. */
	public static String getMd5Hex(byte[] data) {
		byte[] md5 = data == null ? null : getMd5(data);
		if (md5 == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(md5.length * 2);
		for (byte b : md5) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
