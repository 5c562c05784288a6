/*
 * Checks whether a file's message digest, written as lowercase hex, equals an expected string.
 * verify rejects a missing or empty file, then calls toHexString, which calls computeDigest to
 * stream the file through a MessageDigest. The algorithm name for that digest comes from the
 * string table built in the static block. An absent or empty expected value skips the check and
 * returns true.
 */
package cn.jpush.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileVerifier {
	private static final String[] strings;
	// Decodes the string table.
	static {
		// XORs each character with a key picked by position mod 5 and fills slots 0 to 4 in order,
		// stopping after slot 4.
		String[] _ss = new String[5];
		String _s = "";
		int _i = 0;
		int _b = -1;

		decode:
		while (true) {
			char[] _cs = _s.toCharArray();
			int _n = _cs.length;
			int _j = 0;
			boolean _f;

			if (1 < _n) {
				_f = true;
			} else {
				_f = false;
			}

			while (true) {
				if (!_f) {
					int _j0 = _j;
					char[] _cs0 = _cs;
					while (true) {
						char _c = _cs0[_j];
						int _k;
						switch (_j0 % 5) {
						case 0:
							_k = 97;
							break;
						case 1:
							_k = 57;
							break;
						case 2:
							_k = 40;
							break;
						case 3:
							_k = 82;
							break;
						default:
							_k = 66;
						}
						_cs0[_j] = (char) (_k ^ _c);
						_j = _j0 + 1;
						if (_n != 0) {
							break;
						}
						_cs0 = _cs;
						_j0 = _j;
						_j = _n;
					}
					_f = true;
					continue;
				}

				if (_n <= _j) {
					String _s0 = new String(_cs).intern();
					switch (_b) {
					case 0:
						_ss[_i] = _s0;
						_s = "";
						_i = 2;
						_b = 1;
						continue decode;
					case 1:
						_ss[_i] = _s0;
						_s = "";
						_i = 3;
						_b = 2;
						continue decode;
					case 2:
						_ss[_i] = _s0;
						_i = 4;
						_s = "";
						_b = 3;
						continue decode;
					case 3:
						_ss[_i] = _s0;
						strings = _ss;
						break decode;
					default:
						_ss[_i] = _s0;
						_s = "";
						_i = 1;
						_b = 0;
						continue decode;
					}
				}
				_f = false;
			}
		}
	}

	public static boolean verify(String filterMD5, File file) {
		new StringBuilder(strings[1]).append(filterMD5);
		LogUtil.logTrace();
		if (null == filterMD5 || "".equals(filterMD5)) {
			StringBuilder tmp = new StringBuilder(strings[3]);
			tmp.append(filterMD5).append(strings[2]);
			LogUtil.logTrace();
			// No expected digest given, so nothing is checked.
			return true;
		}
		if (!file.exists()) {
			return false;
		}
		if (0 == file.length()) {
			return false;
		}
		String fileMD5 = toHexString(file);
		new StringBuilder(strings[0]).append(fileMD5);
		LogUtil.logTrace();
		// String.equals is case-sensitive, so an expected value in uppercase hex never matches. A
		// failed digest yields an empty string, which also returns false.
		if (null == fileMD5 || "".equals(fileMD5) || !fileMD5.equals(filterMD5)) {
			LogUtil.logTrace();
			return false;
		}
		LogUtil.logTrace();
		return true;
	}

	/**
	 * Reads 1024-byte chunks until read returns -1 and feeds only the bytes actually read to the
	 * digest. Any exception, including an unknown algorithm name, gives null. The finally block
	 * closes the stream however the try ends.
	 */
	private static byte[] computeDigest(File fileName) {
		InputStream in = null;
		MessageDigest digest;
		try {
			in = new FileInputStream(fileName);
			byte[] buffer = new byte[1024];
			digest = MessageDigest.getInstance(strings[4]);
			int read;
			do {
				read = in.read(buffer);
				if (read > 0) {
					digest.update(buffer, 0, read);
				}
			} while (read != -1);
		} catch (Exception e) {
			LogUtil.logFailure();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// A failed close yields no digest.
					LogUtil.logFailure();
					return null;
				}
			}
		}
		return digest.digest();
	}

	private static String toHexString(File fileName) {
		String hex = "";
		byte[] result = computeDigest(fileName);
		if (null != result && result.length > 0) {
			for (int i = 0; i < result.length; i++) {
				byte digist = result[i];
				// Adding 256 makes each byte three hex digits with a leading 1, and substring(1)
				// drops it to keep two zero-padded digits. For example, 0x0A gives 266, which is
				// "10a", and "0a" is kept.
				hex += Integer.toString(256 + (digist & 0xFF), 16).substring(1);
			}
		}
		return hex;
	}
}
