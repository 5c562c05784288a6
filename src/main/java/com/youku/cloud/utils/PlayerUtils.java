/*
 * Converts between dp, sp and pixels with the display metrics of the context held by
 * SdkApplication, and reports whether any network is connected.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class PlayerUtils {

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 15dp at density 1.5 gives 22.5 +
	 * 0.5 = 23.
	 */
	public static int dip2px(float dipValue) {
		float scale = getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Divides by scaledDensity, which includes the user's font size setting: 30px at 2.0 gives
	 * 15.5, truncated to 15.
	 */
	public static int px2sp(float pxValue) {
		float fontScale = getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(float spValue) {
		float fontScale = getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	private static DisplayMetrics getDisplayMetrics() {
		Resources resources = SdkApplication.getContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm;
	}
	
	/**
	 * 检查网络状态
	 */
	public static boolean hasInternet() {
		// 获得网络连接服务
		ConnectivityManager connManager = (ConnectivityManager) SdkApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true at the first network in the CONNECTED state; a missing service or no
		// connected network gives false.
		if (connManager == null) {
			Logger.d("NetWorkState", "Unavailabel");
		} else {
			// 获取所有网络连接信息
			NetworkInfo[] info = connManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Logger.d("NetWorkState", "Availabel");
						return true;
					}
				}
			}
		}
		return false;
	}
}
