// Stand-in for com.gyf.barlibrary.ImmersionBar (ImmersionBar 2.x, not served): makes the status bar
// of an activity (or a fragment's activity) transparent with the content drawn under it, lets the
// window resize for the soft keyboard, and reads the status bar height.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

	private final Activity activity;
	private boolean keyboardEnable;
	private boolean navigationBarWithKitkat = true;
	private int softInputModeBefore = -1;

	private ImmersionBar(Activity activity) {
		this.activity = activity;
	}

	public static ImmersionBar with(Activity activity) {
		return new ImmersionBar(activity);
	}

	public static ImmersionBar with(Fragment fragment) {
		return new ImmersionBar(fragment.getActivity());
	}

	public ImmersionBar keyboardEnable(boolean enable) {
		this.keyboardEnable = enable;
		return this;
	}

	/** Whether the navigation bar is also made translucent on KitKat. */
	public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
		this.navigationBarWithKitkat = enable;
		return this;
	}

	public void init() {
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (navigationBarWithKitkat) {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
		if (keyboardEnable) {
			if (softInputModeBefore < 0) {
				softInputModeBefore = window.getAttributes().softInputMode;
			}
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/** Puts back the keyboard mode that init() replaced. */
	public void destroy() {
		if (activity != null && softInputModeBefore >= 0) {
			activity.getWindow().setSoftInputMode(softInputModeBefore);
			softInputModeBefore = -1;
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		return getStatusBarHeight((Context) activity);
	}

	private static int getStatusBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
