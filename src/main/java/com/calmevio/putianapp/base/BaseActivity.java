/*
 * Shared setup for screens: each one is added to ActivityRegistry when created and removed when
 * destroyed, and initView runs inside onCreate right after that registration. The class also
 * offers a login check, toasts that skip empty text, and one loading dialog that is made on first
 * use and cannot be cancelled.
 */
package com.calmevio.putianapp.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.ToastUtils;

/**
 * Base of the app's screens. onCreate registers the screen and calls {@link #initView()}, where
 * each screen sets its own content view.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** The login screen, started by name. */
	static final String LOGIN_ACTIVITY = "com.calmevio.putianapp.activity.Login";

	private ProgressDialog loadingDialog;

	/** Log tag of the screen. */
	protected final String className = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
		// initView runs after super.onCreate, so subclasses may call setContentView and
		// findViewById there.
		initView();
	}

	protected abstract void initView();

	@Override
	protected void onDestroy() {
		// A dialog that is still showing is dismissed before the screen goes away.
		dismissLoading();
		ActivityRegistry.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected boolean isLoggedIn() {
		// A user whose id is 0 or less counts as logged out.
		return App.currentUser != null && App.currentUser.getUserId() > 0;
	}

	protected void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.showToast(message);
		}
	}

	protected void gotoLogin() {
		startActivity(new Intent().setClassName(this, LOGIN_ACTIVITY));
	}

	protected void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中...");
			loadingDialog.setCancelable(false);
		}
		// Nothing is shown when the dialog is already up or the screen is finishing.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	protected void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
