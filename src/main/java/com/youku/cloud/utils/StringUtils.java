/*
 * MD5 hashing of files and strings into lowercase hex, a compact timestamp string and URL
 * encoding.
 */
package com.youku.cloud.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	
	private static char[] hexdigits = new char[] { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * md5 file
	 */
	public static String getMD5(File file) {
		// Returns null when the file can't be read or hashing fails; the stream, if opened, is
		// closed in finally.
		String value = null;
		FileInputStream in = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] bytes = new byte[2048];
			int byteCount;
			while ((byteCount = in.read(bytes)) != -1) {
				digester.update(bytes, 0, byteCount);
			}
			value = byteToHexString(digester.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}
	
	/**
	 * Hashes the bytes in the platform default charset; returns "" if MD5 is unavailable.
	 */
	public static String md5(String str) {
		String string = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] md5byte = digest.digest();
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5byte.length; i++) {
				// Masking maps a negative byte to 0-255, and values under 16 get a leading zero so
				// every byte is two digits: -1 becomes "ff" and 10 becomes "0a".
				int val = ((int) md5byte[i]) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			string = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			// ignore
		}
		return string;
	}
	
	private static String byteToHexString(byte[] b) {
		char[] strChar = new char[32];
		// Assumes a 16-byte digest, as MD5 produces; >>> on the sign-extended byte followed by &
		// 0xf keeps just the high nibble, so -1 gives hexdigits[15] = 'f'.
		for (int i = 0, k = 0; i < 16; i++) {
			byte byte0 = b[i];
			strChar[k++] = hexdigits[byte0 >>> 4 & 0xf];
			strChar[k++] = hexdigits[byte0 & 0xf];
		}
		return new String(strChar);
	}

	/**
	 * Strips the separators from yyyy-MM-dd hh:mm:ss, drops the two century digits and appends
	 * "000", giving 15 characters; hh is the 12-hour clock.
	 */
	public static String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String s = sdf.format(new Date());
		String s1 = s.replace("-", "");
		String s2 = s1.replace("-", "");
		String s3 = s2.replace(":", "");
		String s4 = s3.replace(":", "");
		String s5 = s4.replace(" ", "");
		String s6 = s5.substring(2);
		return s6+"000";

	}

	/**
	 * Null or empty input gives ""; otherwise UTF-8 form encoding applies, so a space becomes "+".
	 */
	public static String URLEncoder(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		String encode = "";
		try {
			encode = java.net.URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException | NullPointerException e) {
		}

		return encode;
	}

}
