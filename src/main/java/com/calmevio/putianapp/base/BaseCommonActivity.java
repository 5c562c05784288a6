/*
 * Keeps ActivityRegistry in step with the screen's life, registering in onCreate and removing in
 * onDestroy, and offers a toast that ignores empty text.
 */
package com.calmevio.putianapp.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.ToastUtils;

/**
 * Base of the screens that build themselves in their own onCreate.
 */
public class BaseCommonActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No initView call here, so subclasses set up their views after super.onCreate.
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.showToast(message);
		}
	}
}
