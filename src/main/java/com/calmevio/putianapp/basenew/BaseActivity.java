/*
 * Base class for the app's screens. onCreate registers the activity, requests no window title,
 * then builds a shared frame with a TitleBarLayout above a container that holds the subclass's
 * getLayoutId layout. After ButterKnife binds the views, the subclass's init runs, and then
 * ImmersionBar is set up. The class also offers navigation wrappers around ActivityHelper, toast
 * and loading-dialog helpers, login and cached-profile checks, title-bar hooks and Umeng page
 * statistics. onDestroy undoes this setup: dialog, registry entry, immersion bar, view bindings,
 * and a call to App.cancelRequest with its hashCode.
 */
package com.calmevio.putianapp.basenew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltezo.util.ActivityHelper;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.caltezo.util.AppPreferences;
import com.caltezo.util.KeyboardUtils;
import com.caltezo.util.MediaStoreUpdater;
import com.caltezo.widget.LoadingDialog;
import com.caltezo.widget.TitleBarLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ToastUtils;

/**
 * Subclasses supply getLayoutId and init; calling setContentView themselves would replace the
 * whole title frame.
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected Context context;   //上下文
	protected Activity activity;   //上下文
	protected String tag;   //类名
	protected AppPreferences userCache; //持久化对象，用于缓存用户信息

    /**
     * Created for every activity in initImmersionBar and destroyed in onDestroy.
     */
    protected ImmersionBar immersionBar;

	private TitleBarLayout titleBar; //titleBar
	private RelativeLayout titleBarContainer;
	private FrameLayout contentLayout;//内容容器

	/** 当前屏幕显示参数 */
	public DisplayMetrics displayMetrics;
	/**
	 * Created lazily by showLoadingDialog, reused by later calls, and set to null in onDestroy.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Holds the ButterKnife bindings made in onCreate; they are released after super.onDestroy.
	 */
	Unbinder unbinder;

	/**
	 * 初始化数据
	 */
	public abstract void init(final Bundle savedInstanceState);


	/**
	 * 获取对应layout id
	 */
	protected abstract int getLayoutId();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;
		tag = getClass().getSimpleName();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		userCache = AppPreferences.getInstance(this);
		// initWindow must run before initTitleBar, because requestWindowFeature has to be called
		// before setContentView adds content.
		initWindow();
		// initWidgets runs before the subclass layout is inflated, so an override cannot find
		// those views yet.
		initWidgets();
		initTitleBar();
		// Binding comes after initTitleBar so the views from getLayoutId exist, and init then runs
		// with the fields already bound.
		unbinder = ButterKnife.bind(this);
		init(savedInstanceState);
		initImmersionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same tag starts and ends the page in Umeng statistics, so each activity's start and
		// end calls pair up.
		MobclickAgent.onPageStart(tag); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	private void initImmersionBar() {
		if (this instanceof MainActivity) {
			immersionBar = ImmersionBar.with(this);
			immersionBar.keyboardEnable(true);
			immersionBar.init();
		}else {
			immersionBar = ImmersionBar.with(this);
			immersionBar.keyboardEnable(true);
			immersionBar.init();
		}
	}

	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		// super.setContentView installs the shared title frame; the subclass layout is inflated
		// into layout_content below it.
		super.setContentView(R.layout.activity_abstract_title);

		contentLayout = (FrameLayout) findViewById(R.id.layout_content);

		// The container is emptied so that only the subclass layout ends up inside it.
		contentLayout.removeAllViews();

		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
		titleBarContainer = (RelativeLayout) findViewById(R.id.titlebar_layout);

		int barHeight = getResources().getDimensionPixelSize(
				R.dimen.titlebar_statusbar_height);

		int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
		// android 4.4 以下不支持沉浸式
		int height = barHeight - statusBarHeight;
		// Only below KitKat is the container given that height too; on newer versions only the
		// title bar itself is resized.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBarContainer.getLayoutParams();
			params.height = height;
		}
		RelativeLayout.LayoutParams TitleParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		TitleParams.height = height;


		View.inflate(this, getLayoutId(), contentLayout);
		// Called again because the subclass layout is added after setContentView has already
		// notified the activity.
		onContentChanged();

		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hook runs before onBackPressed, so overriding it cannot stop the back
				// navigation.
				onTitleBarLeftClick();
				onBackPressed();
			}
		});

		titleBar.setOnCloseRClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBarCloseClick();
			}
		});

		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBarRightClick();
			}
		});

		getTitleBar().setLeftSideTxtColor(R.color.titlebar_txt_color);
		getTitleBar().setTitleTxtColor(R.color.titlebar_txt_color);
		getTitleBar().setRightSideTxtColor(R.color.titlebar_txt_color);
	}

	private void initWindow() {

		// The activity is added here and removed in onDestroy, so the registry holds each
		// BaseActivity that has been created and not yet destroyed.
		ActivityRegistry.getInstance().addActivity(this);

		// 不显示默认的 标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 初始化控件
	 */
	public void initWidgets() {

	}


	/**
	 * 显示Toast
	 *
	 * @param message
	 */
	protected void showToast(String message) {
		try {
			if (!TextUtils.isEmpty(message)) {
				ToastUtils.showToast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
			MediaStoreUpdater.freeMemory();
		}
	}

	/**
	 * 显示Toast
	 *
	 * @param messageId
	 */
	protected void showToast(int messageId) {
		// Resource ids of 0 or below are ignored.
		if (messageId > 0) {
			ToastUtils.showToastRes(messageId);
		}
	}

	/**
	 * 显示自定义Toast
	 *
	 * @param message
	 * @param resId
	 */
	protected void showToast(String message, int resId) {
		// Nothing is shown unless there is a non-empty message and a positive icon id.
		if (!TextUtils.isEmpty(message) && resId > 0) {
			ToastUtils.showCustomToast(this, message, resId);
		}
	}

	/**
	 * 显示成功Toast
	 */
	protected void showSuccessToast() {
		ToastUtils.showCustomToast(this, "成功提示", R.mipmap.ic_toast_success);
	}

	/**
	 * 显示失败Toast
	 */
	protected void showFailToast() {
		ToastUtils.showCustomToast(this, "失败提示", R.mipmap.btn_top_share);
	}

	/**
	 * 页面跳转
	 *
	 * @param clazz
	 */
	public void launchPage(Class<?> clazz) {
		ActivityHelper.startActivity(this, clazz);
	}

	/**
	 * 页面跳转(带RequestCode)
	 *
	 * @param clazz
	 * @param requestCode
	 */
	public void launchPageForResult(Class<?> clazz, int requestCode) {
		ActivityHelper.startActivityForResult(this, clazz, requestCode);
	}


	/**
	 * 页面跳转(带意图)
	 *
	 * @param intent
	 */
	public void launchIntent(Intent intent) {
		ActivityHelper.startActivity(this, intent);
	}

	/**
	 * 页面跳转(带意图和RequestCode)
	 *
	 * @param intent
	 */
	public void launchIntentForResult(Intent intent, int requestCode) {
		ActivityHelper.startActivityForResult(this, intent, requestCode);
	}

	/**
	 * 页面跳转(并销毁当前页面)
	 *
	 * @param clazz
	 */
	public void launchPageThenClose(Class<?> clazz) {
		ActivityHelper.startActivity(this, clazz);
		// The finish comes right after the start call, so the new page opens and this one closes.
		finishPage(context);
	}

	/**
	 * 页面跳转(带RequestCode并销毁当前页面)
	 *
	 * @param clazz
	 * @param requestCode
	 */
	public void launchPageForResultThenClose(Class<?> clazz, int requestCode) {
		ActivityHelper.startActivityForResult(this, clazz, requestCode);
		finishPage(context);
	}


	/**
	 * 页面跳转(带意图并销毁当前页面)
	 *
	 * @param intent
	 */
	public void launchIntentThenClose(Intent intent) {
		ActivityHelper.startActivity(this, intent);
		finishPage(context);
	}

	/**
	 * 页面跳转(带意图和RequestCode并销毁当前页面)
	 *
	 * @param intent
	 */
	public void launchIntentForResultThenClose(Intent intent, int requestCode) {
		ActivityHelper.startActivityForResult(this, intent, requestCode);
		finishPage(context);
	}

	/**
	 * 关闭界面
	 */
	public void finishPage(Context context) {
		ActivityHelper.finishActivity((Activity) context);
	}

	/**
	 * 关闭界面
	 */
	public void finishWithResult(Context context, int resultCode){
		// The result is set on this activity, while the finish applies to the context that is
		// passed in.
		activity.setResult(resultCode);
		ActivityHelper.finishActivity((Activity) context);
	}

	/**
	 * 关闭界面
	 */
	public void finishWithResultData(Context context, Intent intent, int resultCode){
		activity.setResult(resultCode, intent);
		ActivityHelper.finishActivity((Activity) context);
	}

	/**
	 * 是否已登录
	 *
	 * @return
	 */
	public boolean isLoggedIn() {
		// Logged in means a current user with a positive id; a null user counts as logged out.
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 跳转至登入界面
	 */
	public void login() {
		ActivityHelper.startActivity(this, Login.class);
	}

	/**
	 * 跳转至登入界面
	 */
	public void loginForResult(int requestCode) {
		ActivityHelper.startActivityForResult(this, Login.class, requestCode);
	}

	/**
	 * 是否存在Token
	 *
	 * @return
	 */
	public boolean hasAccessToken() {
		// Only the cached member number is checked, and an empty or null value gives false.
		if (!TextUtils.isEmpty(userCache.getMemberNo())) {
			return true;
		}
		return false;
	}

	/**
	 * 是否存在手机号
	 *
	 * @return
	 */
	public boolean hasUserPhone() {
		// Only the cached email value is checked; an empty or null value gives false.
		if (!TextUtils.isEmpty(userCache.getEmail())) {
			return true;
		}
		return false;
	}

	/**
	 * 用户信息是否完整
	 *
	 * @return
	 */
	public boolean hasFullUserInfo() {
		// School, grade and class name must all be non-empty for true.
		if (!TextUtils.isEmpty(userCache.getSchool()) && !TextUtils.isEmpty(userCache.getGrade()) && !TextUtils.isEmpty(userCache.getClassName())) {
			return true;
		}
		return false;
	}


	/**
	 * 设置 操作类型
	 */
	public void setTitleBarAction(TitleBarLayout.ActionType actionType) {
		if (titleBar != null) {
			titleBar.setActionType(actionType);
		}
	}

	/**
	 * 设置 titleBar 的可见性
	 */
	public void setTitleBarVisible(boolean isVisible) {
		// Container and bar are set together, and GONE removes both from the layout so no empty
		// space is left.
		if (titleBarContainer != null && titleBar != null) {
			titleBarContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}


	/**
	 * 左侧按钮点击事件
	 */
	public void onTitleBarLeftClick() {

	}

	/**
	 * 关闭图标点击事件
	 */
	public void onTitleBarCloseClick() {

	}

	/**
	 * 右侧按钮点击事件
	 */
	public void onTitleBarRightClick() {

	}

	/**
	 * 设置标题栏标题
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		if (titleBar != null && title != null) {
			titleBar.setTitleTxt(title);
		}
	}

	/**
	 * 获取标题栏
	 *
	 * @return
	 */
	public TitleBarLayout getTitleBar() {
		return titleBar;
	}



	@Override
	public void onBackPressed() {
		// 关闭键盘
		KeyboardUtils.hideSoftInput(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before its reference is dropped, so it is not left attached to a
		// destroyed window.
		dismissLoading();
		// 关闭Loading
		loadingDialog = null;
		// 移出Activity栈
		ActivityRegistry.getInstance().removeActivity(this);
        if(immersionBar != null){
            immersionBar.destroy();
        }
        super.onDestroy();
        // Views are unbound only after super.onDestroy has run.
        if (unbinder != null) {
			unbinder.unbind();
		}
		App.cancelRequest(hashCode());
	}

	public void replaceFragment(int id, Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(id, fragment);
		// Adding the change to the back stack lets Back undo the replacement and restore the
		// previous fragment.
		transaction.addToBackStack(null);
		transaction.commit();
	}


	/**
	 * 显示等待框
	 */
	public void showLoading() {
		showLoadingDialog("加载中...", false);
	}

	/**
	 * 显示等待框
	 */
	public void showLoading(String message) {
		showLoadingDialog(message, false);
	}


	/**
	 * 显示等待框
	 */
	public void showLoadingDialog(String message, boolean isCancel) {
		try {
			// The dialog is created once, with the first message and cancel flag; later calls
			// reuse it, so a different isCancel has no effect.
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.showLoading(BaseActivity.this, message, isCancel);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// The message is set on every call, so the text of a dialog that is already showing
			// can be changed.
			loadingDialog.setMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 隐藏等待框
	 */
	public void dismissLoading() {
		try {
			// Does nothing when no dialog exists or it is already hidden; exceptions are printed,
			// not thrown.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results are passed to Umeng's UMShareAPI so that flows it started from this screen
			// receive them; failures are only printed.
			UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
