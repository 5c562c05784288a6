/*
 * Formats the current time with the SimpleDateFormat pattern in dateFormat. The static block
 * builds that pattern and the public timeFormat string by XORing each character with a key picked
 * by position mod 5.
 */
package cn.jpush.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	public static String timeFormat;
	private static final String dateFormat;
	// Decodes the two format strings.
	static {
		// The first string built goes to _fmt and then to dateFormat, the second to timeFormat,
		// after which the loop ends.
		String _s = "";
		int _b = -1;
		String _fmt = null;

		decode:
		while (true) {
			char[] _cs = _s.toCharArray();
			boolean _f = false;
			int _n = _cs.length;
			int _j = 0;

			if (1 < _n) {
				_f = true;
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
							_k = 89;
							break;

						case 1:
							_k = 69;
							break;

						case 2:
							_k = 69;
							break;

						case 3:
							_k = 110;
							break;

						default:
							_k = 3;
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
						timeFormat = _s0;
						break decode;
					default:
						_fmt = _s0;
						_s = "";
						_b = 0;
						continue decode;
					}
				}
				_f = false;
			}
		}

		dateFormat = _fmt;
	}

	/**
	 * A new SimpleDateFormat is made on each call, so concurrent callers never share formatter
	 * state.
	 */
	public static String currentTime() {
		SimpleDateFormat sDF = new SimpleDateFormat(dateFormat);
		return sDF.format(new Date());
	}
}
