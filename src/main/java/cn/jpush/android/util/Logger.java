package cn.jpush.android.util;

/** Log sink of the SDK; {@link AndroidLogger} writes to android.util.Log. */
public interface Logger {
	void d(String tag, String msg);

	void e(String tag, String msg);

	/**
	 * LogUtil never calls the forms that take a throwable.
	 */
	void e(String tag, String msg, Throwable tr);

	void i(String tag, String msg);

	void v(String tag, String msg);

	void w(String tag, String msg);

	void w(String tag, String msg, Throwable tr);
}
