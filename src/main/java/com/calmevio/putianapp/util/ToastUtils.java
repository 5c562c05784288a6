/*
 * Shows short centered toasts with a custom layout through one static Toast, so a new message
 * replaces the view of the one in use instead of stacking a second toast. Every method inflates a
 * fresh layout and sets the text, plus an image in showCustomToast. It then reuses or creates the
 * shared Toast on the application context and prints and swallows any exception.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;

/**
 * 自定义Toast工具类
 * 
 */
public class ToastUtils {

	private static Toast toast;

	private ToastUtils() {
		// Throwing here blocks instantiation, even through reflection.
		throw new AssertionError();
	}

	/**
	 * 短时间显示，默认
	 *
	 */
	public static void showToastRes(int strResourceId) {
		try {
			View sdpToastLayout = LayoutInflater.from(App.getAppContext()).inflate(R.layout.custom1_toast_layout,
					null);
			TextView tv = (TextView) sdpToastLayout.findViewById(R.id.custom1_toast_text_msg);
			tv.setText(App.getAppContext().getResources().getString(strResourceId));// 显示信息内容文本
			if (toast == null)
				toast = new Toast(App.getAppContext());
			// The -50 offset moves the toast 50 pixels above the vertical center.
			toast.setGravity(Gravity.CENTER, 0, -50);// 设置位置为屏幕居中
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(sdpToastLayout);
			toast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 传入信息内容的 ，短时间显示，默认
	 * 
	 * @param text
	 */
	public static void showToast(CharSequence text) {
		try {
			View sdpToastLayout = LayoutInflater.from(App.getAppContext()).inflate(R.layout.custom1_toast_layout,
					null);
			TextView tv = (TextView) sdpToastLayout.findViewById(R.id.custom1_toast_text_msg);
			tv.setText(text);// 显示信息内容文本
			if (toast == null)
				toast = new Toast(App.getAppContext());
			toast.setGravity(Gravity.CENTER, 0, -50);// 设置位置为屏幕居中
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(sdpToastLayout);
			toast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 传入信息内容和显示时间
	 * 
	 * @param text
	 * @param delayMillis
	 */
	public static void showToastWithDuration(CharSequence text, final int delayMillis) {
		try {
			View sdpToastLayout = LayoutInflater.from(App.getAppContext()).inflate(R.layout.custom1_toast_layout,
					null);
			TextView tv = (TextView) sdpToastLayout.findViewById(R.id.custom1_toast_text_msg);
			tv.setText(text);// 显示信息内容文本
			if (toast == null)
				toast = new Toast(App.getAppContext());
			toast.setGravity(Gravity.CENTER, 0, -50);// 设置位置为屏幕居中
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(sdpToastLayout);
			toast.show();

			// The Handler binds to the calling thread's Looper, so this must run on a looper
			// thread such as the main thread. Because the toast stays LENGTH_SHORT, a delayMillis
			// longer than that duration changes nothing, while a shorter one cuts the toast off
			// early.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						toast.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			handler.postDelayed(runnable, delayMillis);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 自定义图片和文字的提示
	 */
	public static void showCustomToast(Context context, String msg, int id) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
			ImageView iv = (ImageView) layout.findViewById(R.id.iv_toast);
			// A null msg keeps the layout's own text and a non-positive id keeps its default
			// image; this layout is inflated with the caller's context while the Toast uses the
			// application context.
			if (msg != null) {
				tv.setText(msg);
			}
			if (id > 0) {
				iv.setBackgroundResource(id);
			}
			if (toast == null)
				toast = new Toast(App.getAppContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -50);
			toast.setView(layout);
			toast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
