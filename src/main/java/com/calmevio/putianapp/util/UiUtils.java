/*
 * Static UI helpers: soft-keyboard control through InputMethodManager, activity and fragment
 * navigation, toasts that mostly route to ToastUtils, and sizing ListView and GridView heights to
 * their content. It also covers a permission-gated phone call, round-cornered bitmaps, a
 * connectivity check and username validation. The height helpers measure each adapter row with an
 * unspecified spec and write the sum plus dividers into the view's LayoutParams. They do nothing
 * without an adapter, so they must run after the adapter is set and again whenever its data
 * changes.
 */
package com.calmevio.putianapp.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.observer.EmptyObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ui常用方法工具类
 * 
 * 
 */
public class UiUtils {
	/**
	 * 检查键盘是否打开
	 * 
	 * @param view
	 * @return
	 */
	public static boolean isKeyboardActive(View view) {
		// isActive() with no argument reports whether any view is active for the input method,
		// which is not the same as the keyboard being visible.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * 输入法收起键盘
	 * 
	 * @param view
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request targets the window the view is attached to, found through its window
		// token.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	/**
	 * 如果输入法处于激活状态，则切换键盘开关状态
	 * 
	 * @param context
	 */
	public static void toggleKeyboardIfActive(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 输入法切换开关状态
	 * 
	 * @param context
	 */
	public static void toggleKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Activity间跳转
	 * 
	 * @param activity
	 * @param intent
	 */
	public static void startIntent(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * fragment间跳转
	 * 
	 * @param fragment
	 * @param intent
	 */
	public static void startFragmentIntent(Fragment fragment, Intent intent) {
		fragment.startActivity(intent);
	}

	/**
	 * @param activity
	 * @param intent
	 * @param requestCode
	 * @description Activity间带返回值跳转.
	 */
	public static void startIntentForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * fragment之间带返回值跳转
	 * 
	 * @param fragment
	 * @param intent
	 * @param requestCode
	 */
	public static void startFragmentIntentForResult(Fragment fragment, Intent intent, int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * @param activity
	 * @description 关闭当前Activity，返回上层页面.
	 */
	public static void closeActivity(Activity activity) {
		// The keyboard is hidden before finish so it does not stay on screen once the activity is
		// gone.
		if (activity.getCurrentFocus() != null)
			hideKeyboard(activity.getCurrentFocus());
		activity.finish();
	}

	/**
	 * @param activity
	 * @param intent
	 * @description 关闭当前Activity, 并跳转到新Activity.
	 */
	public static void startAndFinish(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * @param context
	 * @param msg
	 * @description Toast显示提示文本信息.
	 */
	public static void showMessage(Context context, String msg) {
		showMessageSimple(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示网络错误信息提示
	 * 
	 * @param context
	 */
	public static void showNetworkError(Context context) {
		showMessageSimple(context, "网络错误，请重试!", Toast.LENGTH_SHORT);
	}

	/**
	 * 自定义显示提示信息
	 * 
	 * @param context
	 * @param msg
	 * @param length
	 */
	public static void showMessageSimple(Context context, String msg, int length) {
		// context and length are ignored: every message goes through ToastUtils as a short custom
		// toast.
		ToastUtils.showToast(msg);
	}

	public static void showReportSuccess(Context context, String msg, int length) {
		// length is ignored; this toast is always LENGTH_LONG, centered with no offset, and shows
		// msg in its own layout.
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.show_putian_report_success_layout, null, false);
		((TextView) v.findViewById(R.id.report_tv)).setText(msg);
		t.setView(v);
		t.show();
	}

	/**
	 * @param context
	 * @param msg
	 * @description Toast显示提示文本信息,短时间SHORT.
	 */
	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param listView
	 * @description 根据所有子项高度重新设置ListView高度.
	 */
	public static void fitListViewHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both axes, so each row reports its natural
			// height; a null convertView makes the adapter build a fresh row each time.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider between each pair of items, for example 3 items with 60 px each and a 1 px
		// divider give 182. An empty adapter gives zero height.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * listView的高度最多按前10条数据计算
	 */
	public static void fitListViewHeightLimited(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int len = -1;
		// Only the first ten rows count: 25 rows of 50 px with a 2 px divider give 10 * 50 + 9 * 2
		// = 518.
		if (listAdapter.getCount() > 10)
			len = 10;
		else
			len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are counted only between the measured rows, so rows past the tenth add nothing.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, len - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * @param gridView
	 * @description 按每行3列、固定行高重新设置GridView高度.
	 */
	@SuppressLint("NewApi")
	public static void fitGridViewHeight(GridView gridView, float scroeen) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// Each row is taken as 200 px at scroeen 2 and scaled linearly, so scroeen 3 gives 300 px;
		// child heights are never measured.
		int oringin = 200;
		if (2f != scroeen) {
			oringin = (int) (oringin * (scroeen / 2f));
		}
		int len = listAdapter.getCount();
		// Rows are the item count divided by 3, rounded up. 7 items make 3 rows, and with 300 px
		// rows and 10 px vertical spacing the height is 900 + 30 = 930, with spacing counted once
		// per row.
		if (len % 3 == 0)
			len = len / 3;
		else {
			len = (len / 3) + 1;
		}

		for (int i = 0; i < len; i++) {
			totalHeight += oringin;
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + (gridView.getVerticalSpacing() * len);
		gridView.setLayoutParams(params);
	}

	/**
	 * @param listView
	 * @description 子项使用RelativeLayout布局参数测量后重新设置ListView高度.
	 */
	public static void fitListViewHeightRelative(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Setting RelativeLayout params stops measure from failing on items inflated without
			// layout params.
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			listItem.setLayoutParams(params2);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * @param activity
	 * @param phone
	 * @description 打电话, 申请权限后拨打电话.
	 */
	public static void callPhone(final Activity activity, final String phone) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		RxPermissions rxPermissions = new RxPermissions(activity);
		// RxPermissions emits one Boolean, true only when both CALL_PHONE and READ_PHONE_STATE are
		// granted; the user is asked for any not yet granted.
		rxPermissions
				.request(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
				.subscribe(new EmptyObserver() {
					@Override
					public void onNext(Object o) {
						handlePermission((Boolean) o);
					}

					public void handlePermission(Boolean grand) {
						if (grand) {
							Intent call = new Intent();
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which is why CALL_PHONE is needed.
							call.setAction(Intent.ACTION_CALL);
							call.setData(Uri.parse("tel:" + phone));
							startIntent(activity, call);
						} else {
							// permission_err is formatted with the name of the refused permission
							// group.
							showMessage(activity, activity.getString(R.string.permission_err, "电话"));
						}
					}
				});
	}

	/**
	 * @param index
	 * @return colorid
	 * @description 根据角标获取文字颜色.
	 */
	public static int getTextColorByIndex(int index) {
		int[] coloridList = new int[]{R.color.text_color1, R.color.text_color2, R.color.text_color3,
				R.color.text_color4, R.color.text_color5, R.color.text_color6, R.color.text_color7,
				R.color.text_color8, R.color.text_color9,};
		// Indexes past the nine colors wrap around: index 10 gives 10 % 9 = 1, text_color2. A
		// negative index throws ArrayIndexOutOfBoundsException.
		if (index + 1 > coloridList.length)
			return coloridList[(index % coloridList.length)];
		else
			return coloridList[index];
	}

	/**
	 * @param bitmap
	 * @return 处理后的图片
	 * @description 弧角图片.
	 */
	public static Bitmap toRoundedCorners(Bitmap bitmap, boolean recycle) {
		Bitmap output = null;
		if (bitmap != null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// ARGB_8888 keeps an alpha channel so the cut corners stay transparent.
			output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = 0xffff0000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, w, h);
			final RectF rectF = new RectF(rect);
			final float roundPx = 240f;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The opaque round rectangle with a 240 px corner radius acts as a mask; SRC_IN then
			// paints the source only where the mask is, so pixels outside the rounded corners stay
			// clear.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			// With recycle true the source bitmap is freed, so the caller must not draw it
			// afterwards; a null bitmap returns null.
			if (recycle) {
				bitmap.recycle();
			}
		}
		return output;
	}

	/**
	 * @param context
	 * @return 当前是否有已连接的网络
	 */

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
		// No active network gives null, reported as false; a present but unconnected network also
		// returns false.
		return netWorkInfo != null && netWorkInfo.isConnected();
	}

	/**
	 * 只允许中文、数字、字母、下划线和短横线
	 *
	 * @param username
	 * @return
	 */
	public static boolean isValidUsername(String username) {
		// Allows ideographs U+4E00 to U+9FA5, digits, ASCII letters, underscore and hyphen. {0,}
		// accepts the empty string, so "" returns true, "张三_01" true and "a b" false; a null
		// username throws NullPointerException.
		String regex = "^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(username);
		return m.matches();
	}

	/**
	 * Activity间跳转 (same as startIntent).
	 */
	public static void startActivity(Activity activity, Intent intent) {
		startIntent(activity, intent);
	}

	/**
	 * Toast显示提示文本信息 (same as showMessage).
	 */
	public static void showToast(Context context, String msg) {
		showMessage(context, msg);
	}
}
