/*
 * Each call with a tag goes to one shared Android logger: d, debug and logDebug go to d; e, error
 * and logError to e; info to i; v and verbose to v; w, warn and logWarn to w. The overloads
 * without arguments return at once.
 */
package cn.jpush.android.util;

/**
 * The SDK's log front: calls that lost their arguments in the tree log nothing; the others go to
 * the {@link Logger} (Android's log).
 */
public final class LogUtil {
	/**
	 * Created once with the class, so every method writes through this one sink; replacing it here
	 * changes all logging that goes through LogUtil.
	 */
	private static final Logger logger = new AndroidLogger();

	public static void d(String tag, String msg) {
		logger.d(tag, msg);
	}

	public static void debug() {
	}

	public static void debug(String tag, String msg) {
		logger.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		logger.e(tag, msg);
	}

	public static void error() {
	}

	public static void error(String tag, String msg) {
		logger.e(tag, msg);
	}

	public static void errorCaught() {
	}

	public static void exception() {
	}

	public static void failure() {
	}

	public static void info() {
	}

	public static void info(String tag, String msg) {
		logger.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		logger.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		logger.e(tag, msg);
	}

	public static void logFailure() {
	}

	public static void logTrace() {
	}

	public static void logWarn(String tag, String msg) {
		logger.w(tag, msg);
	}

	public static void trace() {
	}

	public static void v(String tag, String msg) {
		logger.v(tag, msg);
	}

	public static void verbose() {
	}

	public static void verbose(String tag, String msg) {
		logger.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		logger.w(tag, msg);
	}

	public static void warn() {
	}

	public static void warn(String tag, String msg) {
		logger.w(tag, msg);
	}

	public static void warnCaught() {
	}

}
