/*
 * Reads int, byte, short, long and byte-array values from a ByteBuffer while parsing a protocol
 * Command, and keeps buffer exceptions from escaping. Each read catches any exception and passes
 * it, with the command and buffer, to reportError. It then sets error code 10000 on the command
 * when one is given, and returns a sentinel value. reportError logs through LogUtil and forwards
 * the exception to the PushManager singleton, using strings built once by the static block.
 */
package cn.jpush.android.util;

import cn.jpush.android.api.PushManager;
import cn.jpush.protocol.packets.commands.Command;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class BufferReader {
	private static final String[] strings;
	// Decodes the string table.
	static {
		// Each pass XORs the characters of _s with a key picked by position mod 5 and stores the
		// result at slot _i. The state _b steps from -1 to 4, so slots 0 to 5 are filled in order
		// and the loop stops after slot 5.
		String[] _ss = new String[6];
		int _i = 0;
		String _s = "";
		int _b = -1;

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
							_k = 65;
							break;

						case 1:
							_k = 100;
							break;

						case 2:
							_k = 80;
							break;

						case 3:
							_k = 15;
							break;

						default:
							_k = 127;
						}

						// For example, position 7 gives 7 % 5 = 2, so that character is XORed with
						// 80.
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
						_i = 2;
						_s = "";
						_b = 1;
						continue decode;

					case 1:
						_ss[_i] = _s0;
						_i = 3;
						_s = "";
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
						_i = 5;
						_s = "";
						_b = 4;
						continue decode;

					case 4:
						_ss[_i] = _s0;
						strings = _ss;
						break decode;

					default:
						_ss[_i] = _s0;
						_i = 1;
						_s = "";
						_b = 0;
						continue decode;
					}
				}
				_f = false;
			}
		}
	}

	/**
	 * A failed read returns -1, the same as a stored -1. Only cmd.errorCode, set to 10000 when cmd
	 * is not null, tells the two apart.
	 */
	public static int readInt(ByteBuffer buf, Command cmd) {
		try {
			return buf.getInt();
		} catch (BufferUnderflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (BufferOverflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (Exception e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		}
		if (null != cmd) {
			cmd.errorCode = 10000;
		}
		return -1;
	}

	/**
	 * The result is boxed so that a failure can return null instead of a byte.
	 */
	public static Byte readByte(ByteBuffer buf, Command cmd) {
		try {
			return buf.get();
		} catch (BufferUnderflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (BufferOverflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (Exception e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		}
		if (null != cmd) {
			cmd.errorCode = 10000;
		}
		return null;
	}

	public static short readShort(ByteBuffer buf, Command cmd) {
		try {
			return buf.getShort();
		} catch (BufferUnderflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (BufferOverflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (Exception e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		}
		if (null != cmd) {
			cmd.errorCode = 10000;
		}
		return -1;
	}

	/**
	 * Unlike the int and short readers, a failure here returns 0.
	 */
	public static long readLong(ByteBuffer buf, Command cmd) {
		try {
			return buf.getLong();
		} catch (BufferUnderflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (BufferOverflowException e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		} catch (Exception e) {
			reportError(e.fillInStackTrace(), cmd, buf);
		}
		if (null != cmd) {
			cmd.errorCode = 10000;
		}
		return 0;
	}

	/**
	 * Fills all of values from the current position and returns bb itself on success, or null on
	 * failure. If fewer than values.length bytes remain, ByteBuffer.get throws
	 * BufferUnderflowException and the position does not move.
	 */
	public static ByteBuffer readBytes(ByteBuffer bb, byte[] values, Command cmd) {
		try {
			return bb.get(values);
		} catch (BufferUnderflowException e) {
			reportError(e.fillInStackTrace(), cmd, bb);
		} catch (BufferOverflowException e) {
			reportError(e.fillInStackTrace(), cmd, bb);
		} catch (Exception e) {
			reportError(e.fillInStackTrace(), cmd, bb);
		}
		if (null != cmd) {
			cmd.errorCode = 10000;
		}
		return null;
	}

	/**
	 * The context text holds the command and the buffer state only when cmd is not null. The same
	 * text is logged and then handed, with the exception, to PushManager.reportException.
	 */
	private static void reportError(Throwable e, Command cmd, ByteBuffer buf) {
		PushManager engine = PushManager.getInstance();
		StringBuilder sb = new StringBuilder();
		if (null != cmd) {
			sb.append(null == cmd ? strings[5] : cmd.toString());
			sb.append(new StringBuilder(strings[1]).append(
				null == buf ? strings[3] : buf.toString()).toString());
		}
		LogUtil.e(strings[2], new StringBuilder(strings[4]).append(sb.toString()).toString());
		LogUtil.e(strings[2], new StringBuilder(strings[0]).append(
			e.getStackTrace().toString()).toString());
		engine.reportException(e, sb.toString());
	}
}
