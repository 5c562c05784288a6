/*
 * Holds the process-wide Context that the other utilities read, which stays null until init, and a
 * User-Agent built once at class load from the OS release and device model.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.os.Build;

public class SdkApplication {

	public static final String YOUKU_USER_AGENT=
			"Youku;6.2.0.1;Android;"+Build.VERSION.RELEASE+";"
			+Build.MODEL;
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void init(Context context) {
		SdkApplication.context = context;
	}

}
