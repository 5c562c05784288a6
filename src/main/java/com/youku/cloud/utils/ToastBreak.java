/*
 * The first call creates the Toast from SdkApplication's context, and later calls only change its
 * text and duration. makeText needs a thread with a Looper, normally the main thread.
 */
package com.youku.cloud.utils;

import android.widget.Toast;

/**
 * 单独的一个实例为了更新提示内容，而不是重新出现在屏幕上。<br>
 */
public class ToastBreak {

	private static Toast mToast;

	public static void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(SdkApplication.getContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
