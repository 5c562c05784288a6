/*
 * Base class for the app's fragments. It inflates and binds the layout once and then keeps reusing
 * that root view. It reports page start and end to Umeng analytics under the class's simple name,
 * and offers toast, navigation, login-check and loading-dialog helpers. onAttach supplies the
 * context, and onCreate reads the host activity, preferences and screen metrics, so subclasses
 * must call through to super. onDestroy releases the immersion bar and the ButterKnife bindings,
 * cancels requests the app keyed under this fragment's hash code, and hides any loading dialog.
 */
package com.calmevio.putianapp.basenew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltezo.util.ActivityHelper;
import com.caltezo.util.AppPreferences;
import com.caltezo.widget.LoadingDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.util.ToastUtils;

/**
 * Fragment 基类。
 */
public abstract class BaseFragment extends Fragment {

	protected Activity activity;
	public View rootView;
	/**
	 * Simple class name, used as the page name so each onPageStart in onResume pairs with the
	 * onPageEnd in onPause.
	 */
	protected String tag;
	public int pageSize = 15;

	protected Context context;

	Unbinder unbinder;
	public DisplayMetrics displayMetrics;

	// Session 管理类
	protected AppPreferences sessionManager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept because onCreateView inflates with this context rather than with the inflater
		// passed in.
		this.context = context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		sessionManager = AppPreferences.getInstance(getActivity());
		tag = getClass().getSimpleName();

		displayMetrics = new DisplayMetrics();
		// Fills displayMetrics from the host window, which needs the fragment to be attached, as
		// it is during onCreate.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * 首次调用时加载布局并绑定控件，之后复用同一个根视图
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call inflates; later calls return the same rootView without binding again
		// or repeating initViews.
		if (rootView == null) {
			// A subclass that returns 0 fails fast with a RuntimeException instead of inflating an
			// invalid resource.
			if (getLayoutId() == 0) {
				throw new RuntimeException("layoutResID==-1 have u create your layout?");
			}
			rootView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
			unbinder = ButterKnife.bind(this, rootView);
			initViews(rootView);
		}
		return rootView;
	}

	// 布局的资源ID
	public abstract int getLayoutId();

	/**
	 * 初始化 控件的操作
	 *
	 * @param rootView 页面渲染的View 树节点
	 */
	protected abstract void initViews(final View rootView);

	protected ImmersionBar immersionBar;

	/**
	 * Optional: only fragments that call this get an immersion bar, which onHiddenChanged
	 * re-applies and onDestroy releases.
	 */
	protected void initImmersionBar() {
		immersionBar = ImmersionBar.with(this);
		immersionBar
				.keyboardEnable(true)
				.navigationBarWithKitkatEnable(false)
				.init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (immersionBar != null)
			immersionBar.destroy();
		if (unbinder != null)
			unbinder.unbind();
		// Cancels requests registered under this fragment's hash code, the same key BaseRxFragment
		// uses for its result callback.
		App.cancelRequest(this.hashCode());
		hideLoading();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-applies the bar each time a show/hide transaction makes the fragment visible again;
		// hiding it does nothing.
		if (!hidden && immersionBar != null) {
			immersionBar.init();
		}
	}

	public void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.showToast(message);
		}
	}

	protected void showToast(int stringResId) {
		if (stringResId > 0) {
			ToastUtils.showToastRes(stringResId);
		}
	}

	protected void showToast(String message, int resId) {
		if (!TextUtils.isEmpty(message) && resId > 0) {
			ToastUtils.showCustomToast(context, message, resId);
		}
	}

	protected void showSuccessToast() {
		ToastUtils.showCustomToast(context, "成功提示", R.mipmap.ic_toast_success);
	}

	protected void showFailToast() {
		ToastUtils.showCustomToast(context, "失败提示", R.mipmap.btn_top_share);
	}

	public void startActivity(Class<?> cls) {
		ActivityHelper.startActivity(this, cls);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		ActivityHelper.startActivityForResult(this, cls, requestCode);
	}

	public void startIntent(Intent intent) {
		ActivityHelper.startActivity(this, intent);
	}

	public void startIntentForResult(Intent intent, int requestCode) {
		ActivityHelper.startActivityForResult(this, intent, requestCode);
	}

	/**
	 * Logged in means a current user exists with a positive id; a user with id 0 counts as logged
	 * out.
	 */
	public boolean isLoggedIn() {
		return App.currentUser != null && App.currentUser.getUserId() > 0;
	}

	public void gotoLogin() {
		ActivityHelper.startActivity(this, Login.class);
	}

	public void gotoLoginForResult(int requestCode) {
		ActivityHelper.startActivityForResult(this, Login.class, requestCode);
	}

	public void showLoading() {
		showLoadingDialog("加载中...", false);
	}

	public void showLoadingMessage(String msg) {
		showLoadingDialog(msg, false);
	}

	/**
	 * The dialog is created only on the first call, so cancelable takes effect only then. Later
	 * calls show it again if needed and replace its message, and any exception is printed and
	 * dropped.
	 */
	public void showLoadingDialog(String msg, boolean cancelable) {
		try {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.showLoading(getActivity(), msg, cancelable);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			loadingDialog.setMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LoadingDialog loadingDialog;

	/**
	 * Only dismisses the dialog; the object is kept and reused by the next showLoadingDialog.
	 */
	public void hideLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
