/*
 * Implements Logger by passing each tag, message and optional throwable straight to the matching
 * android.util.Log level method, with no filtering or formatting of its own.
 */
package cn.jpush.android.util;

import android.util.Log;

public final class AndroidLogger implements Logger {
	@Override
	public final void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public final void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The final class and final methods mean this forwarding cannot be changed by subclassing.
	 */
	@Override
	public final void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	@Override
	public final void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public final void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public final void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public final void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}
}
