/*
 * encode turns each three-byte group into four characters, and decode rebuilds bytes from a
 * running bit buffer while skipping any character outside the alphabet.
 */
package com.calmevio.putianapp.util;

/**
 * 请求字段 input / behavior 的编码（Base64，标准字母表，带 '=' 填充），两端同一规则：
 * encode 把字节编成文本，decode 还原字节。
 */
public class ByteEncoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			// For example, the two bytes of "Ma" give 'T', 'W', 'E' and then a single '=' because
			// the third byte is missing, so the result is "TWE=".
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int v;
			if (c >= 'A' && c <= 'Z') v = c - 'A';
			else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
			else if (c >= '0' && c <= '9') v = c - '0' + 52;
			else if (c == '+') v = 62;
			else if (c == '/') v = 63;
			else continue; // '=' 填充与空白
			buffer = (buffer << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				// Only the lowest bits+8 bits of buffer are read, so bits shifted out of the top
				// of the int do not matter. Fewer than 8 bits left over at the end are dropped.
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
