/*
 * Static helpers for an Android app. They cover logging and toasts, null and empty checks, linear
 * searches, window settings, connectivity and location checks, unit conversion, timestamp and
 * relative-time formatting, media-scanner broadcasts, QR and Base64 bitmaps, rich text with
 * clickable links, and a dispatcher that turns a module number into an Activity launch. The
 * storage listener is the only part with shared mutable state: registerStorageListener stores the
 * listener and context in static fields and registers one receiver, and that receiver refreshes
 * the two storage flags before calling the listener. unregisterStorageListener only acts when
 * passed the same context instance. appendRichText parses link markup and sends each tap through
 * jumpToModule, whose login-gated branches rely on isNotLoggedIn.
 */
package com.calmevio.putianapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pili.pldroid.player.AVOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.CoinDesc;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GameActivity;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Home;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.InviteActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActiveInfo;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStorePopularizeActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterPrivateLetterActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianZhuantiActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.TextLinkBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.user.MyAttentActivity;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * The one receiver actually registered by registerStorageListener, kept so
	 * unregisterStorageListener can hand the same instance back to unregisterReceiver.
	 */
	private static BroadcastReceiver storageReceiver;

	/**
	 * Replaced on every registerStorageListener call and nulled on unregister. The receiver reads
	 * this field when a broadcast arrives, so events reach the newest listener even if the
	 * receiver was created by an earlier call.
	 */
	public static StorageStateListener storageListener;
	/**
	 * Tag shared by logVerbose and logError; it is public and mutable, so a change affects both.
	 */
	public static String logTag = "ZhaoKun";
	/**
	 * Action string used by scanMediaDir for its directory-scan broadcast.
	 */
	public static final String SCAN_DIR_ACTION = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
	/**
	 * Keeps registerReceiver from being called twice; it is set after registering and cleared only
	 * by a successful unregister.
	 */
	private static boolean receiverRegistered = false;
	/**
	 * Context the receiver was registered on, compared by reference in both register and
	 * unregister; it is not cleared on unregister.
	 */
	private static Context appContext;
	/**
	 * Both flags are written only by updateStorageState and passed to the listener in the order
	 * (readable, writable).
	 */
	private static boolean storageWritable = false;
	private static boolean storageReadable = false;

	public static void logVerbose(String str) {
		Log.v(logTag, str);
	}

	public static void logError(String str) {
		Log.e(logTag, str);
	}

	/**
	 * shortToast true picks LENGTH_SHORT and false picks LENGTH_LONG.
	 */
	public static void showToast(Context context, String msg, boolean shortToast) {
		Toast.makeText(context, msg, shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	/**
	 * msgId is a string resource id, resolved by Toast.makeText.
	 */
	public static void showToastById(Context context, int msgId, boolean shortToast) {
		Toast.makeText(context, msgId, shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public static boolean isNull(Object obj) {
		return (obj == null);
	}

	/**
	 * A null list and a list of size 0 both count as empty.
	 */
	public static boolean isListEmpty(List<?> list) {
		return ((list == null) || (list.size() == 0));
	}

	public static boolean isStringEmpty(String str) {
		return (TextUtils.isEmpty(str));
	}

	/**
	 * Linear scan that returns the first matching index, or -1 for a null array or no match.
	 * Example: {4, 7, 7} with value 7 gives 1.
	 */
	public static int indexOfInt(int[] list, int value) {
		if (!AppUtils.isNull(list)) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] == value) {
					return i;
				}
			}

			return -1;
		}
		else {
			return -1;
		}
	}

	/**
	 * Returns -1 for a null or empty list or a null obj. Null elements are skipped, and equals is
	 * called on the element, so the element class decides equality. Example: ["a", null, "b"] with
	 * "b" gives 2.
	 */
	public static int indexOfObject(List<? extends Object> list, Object obj) {
		if (!isListEmpty(list) && !isNull(obj)) {
			for (int i = 0; i < list.size(); i++) {
				if ((!isNull(list.get(i))) && (list.get(i).equals(obj))) {
					return i;
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}

	/**
	 * True only when every bit of flag is set in value. Example: value 0b1011 with flag 0b0011
	 * gives true, and with flag 0b0100 gives false. A flag of 0 always gives true.
	 */
	public static boolean hasFlag(int value, int flag) {
		return ((value & flag) == flag);
	}

	/**
	 * Zero sets the keep-screen-on window flag, and any other value clears it; note the inverted
	 * sense. setFlags(x, x) sets bit x and leaves every other bit untouched.
	 */
	public static void setKeepScreenOn(Activity activity, int keepScree) {
		if (keepScree == 0) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * "mounted" is the string value of Environment.MEDIA_MOUNTED, so a read-only mount counts as
	 * not mounted here.
	 */
	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		return "mounted".equals(status);
	}

	private static void updateStorageState(Context context) {
		String status = Environment.getExternalStorageState();
		// "mounted" gives read and write, "mounted_ro" gives read only, and every other state
		// (unmounted, removed, checking and so on) gives neither.
		if ("mounted".equals(status)) {
			storageWritable = true;
			storageReadable = true;
		}
		else if ("mounted_ro".equals(status)) {
			storageWritable = false;
			storageReadable = true;
		}
		else {
			storageWritable = false;
			storageReadable = false;
		}
	}

	/**
	 * Synchronized on the class, so register and unregister cannot interleave. It replaces the
	 * listener and context, registers a receiver only if none is registered, and then refreshes
	 * the flags at once so they match the current state before any broadcast. That first refresh
	 * does not call the listener.
	 */
	public synchronized static void registerStorageListener(Context context, StorageStateListener listener) {
		// Uses a reference comparison: a different context object first unregisters the old
		// receiver, so it is not left on the previous context.
		if ((appContext != null) && appContext != context) {
			unregisterStorageListener(appContext);
		}

		storageListener = listener;
		appContext = context;
		// A new receiver is built on every call, but it is only used when nothing is registered
		// yet. It recomputes the flags from the current state and does not rely on the intent's
		// action.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateStorageState(context);
				if (storageListener != null) {
					storageListener.onStorageStateChanged(storageReadable, storageWritable);
				}
			}
		};

		// Listens for unmount, mount, removal, bad removal and eject of external media.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_REMOVED");
		filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		filter.addAction("android.intent.action.MEDIA_EJECT");
		// When the same context registers again, the existing receiver stays and the new one is
		// discarded. Events still reach the new listener, because the receiver reads the static
		// field.
		if (!receiverRegistered) {
			storageReceiver = receiver;
			context.registerReceiver(storageReceiver, filter);
			receiverRegistered = true;
		}

		updateStorageState(context);
	}

	/**
	 * Does nothing unless a receiver is registered and context is the very instance it was
	 * registered on. After unregistering, the listener is cleared so later broadcasts cannot reach
	 * it.
	 */
	public synchronized static void unregisterStorageListener(Context context) {
		if (!receiverRegistered) {
			return;
		}

		if (appContext == context) {
			context.unregisterReceiver(storageReceiver);
			receiverRegistered = false;
			storageListener = null;
		}
	}

	/**
	 * In WindowManager.LayoutParams, 0 to 1 overrides the window brightness and a negative value
	 * (BRIGHTNESS_OVERRIDE_NONE) returns to the user's system setting. The attributes must be set
	 * back for the change to apply.
	 */
	public static void setScreenBrightness(Activity activity, float screenBrightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = screenBrightness;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Returns the window override, not the system brightness, so it is negative while no override
	 * is set.
	 */
	public static float getScreenBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		return lp.screenBrightness;
	}

	/**
	 * true locks the Activity to its current orientation (landscape or portrait), and false hands
	 * the choice back to the system with UNSPECIFIED. Any other configuration orientation leaves
	 * the request unchanged.
	 */
	public static void setAutoRotate(Activity activity, boolean autoRotate) {
		if (autoRotate) {
			switch (activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
		}
		else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Called from the storage receiver with the flags just computed by updateStorageState.
	 */
	public interface StorageStateListener {
		public void onStorageStateChanged(boolean readable, boolean writable);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		// False when the service or the active network is missing. Otherwise it returns
		// NetworkInfo.isAvailable of the active network, which is read twice.
		return manager != null && manager.getActiveNetworkInfo() != null ? manager.getActiveNetworkInfo().isAvailable() : false;
	}

	public static boolean isLocationEnabled(Context context) {
		boolean result = false;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> locationProviders;
		// True if any enabled location provider exists, passive excluded.
		locationProviders = locationManager.getProviders(true);
		// Providers [gps, passive] give size 2 > 1, so true; [passive] alone gives 1 > 1, so
		// false; an empty list gives false.
		if (locationProviders != null && locationProviders.size() > (locationProviders.contains(LocationManager.PASSIVE_PROVIDER) ? 1 : 0))
			result = true;
		return result;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);

		// True when the active network reports CONNECTED, or when the telephony network type is
		// UMTS whatever the active network's state.
		result = ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);

		return result;
	}

	/**
	 * Sends a broadcast to the system settings widget provider, named by explicit package and
	 * class, with the category and data URI below passed as-is. The broadcast is wrapped in a
	 * PendingIntent and sent immediately, and cancellation is only printed.
	 */
	public static final void triggerSettingsWidget(Context context) {
		Intent in = new Intent();
		in.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		in.addCategory(Intent.CATEGORY_ALTERNATIVE);
		in.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, in, 0).send();
		}
		catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * False when there is no active network; only TYPE_MOBILE counts.
	 */
	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean mobile = (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
		return mobile;
	}

	/**
	 * False when there is no active network; only TYPE_WIFI counts.
	 */
	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean wifi = (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
		return wifi;
	}

	public static class DensityUtils {

		public static int dpToPx(Context context, float dpValue) {
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example:
			// density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
			return (int) (dpValue * scale + 0.5f);
		}

		public static int pxToDp(Context context, float pxValue) {
			float scale = context.getResources().getDisplayMetrics().density;
			// Same rounding in reverse. Example: 25 px at density 2.0 gives 12.5 + 0.5 = 13.
			return (int) (pxValue / scale + 0.5f);
		}
	}

	/**
	 * time is in seconds since the epoch (hence the multiplication by 1000) and is always shown in
	 * GMT+8, whatever the device zone. Each field is zero-padded to two digits. Example: 0 gives
	 * "1970-01-01 08:00:00", or "08:00:00" when timeOnly is set.
	 */
	public static String formatDateTime(long time, boolean timeOnly) {
		Calendar mCalendar;
		mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		mCalendar.setTimeInMillis(time * 1000);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		String monthStr = month + "";
		if (month < 10) {
			monthStr = "0" + month;
		}
		int date = mCalendar.get(Calendar.DATE);
		String dateStr = date + "";
		if (date < 10) {
			dateStr = "0" + date;
		}
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		String hourStr = hour + "";
		if (hour < 10) {
			hourStr = "0" + hour;
		}
		int minute = mCalendar.get(Calendar.MINUTE);
		String minuteStr = minute + "";
		if (minute < 10) {
			minuteStr = "0" + minute;
		}
		int second = mCalendar.get(Calendar.SECOND);
		String secondStr = second + "";
		if (second < 10) {
			secondStr = "0" + second;
		}
		if (timeOnly) {
			return hourStr + ":" + minuteStr + ":" + secondStr;
		}
		else {
			return mCalendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dateStr + " " + hourStr + ":" + minuteStr + ":" + secondStr;
		}
	}

	/**
	 * Unlike formatDateTime, time here is in milliseconds and is not multiplied. The GMT+8 fields
	 * are padded to two digits and placed into a fixed Chinese sentence, with year, month, day,
	 * hour and minute in that order. Example: 0 gives 1970, 01, 01, 08, 00.
	 */
	public static String formatReplyNotice(long time) {
		Calendar mCalendar;
		int year;
		int month;
		int date;
		int hour;
		int minute;
		String text = "";
		year = 0;
		month = 0;
		date = 0;
		hour = 0;
		minute = 0;
		mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		mCalendar.setTimeInMillis(time);
		month = mCalendar.get(Calendar.MONTH) + 1;
		String monthText = month + "";

		if (month < 10) {
			monthText = "0" + month;
		}
		date = mCalendar.get(Calendar.DATE);
		String dateText = date + "";
		if (date < 10) {
			dateText = "0" + date;
		}
		hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		String hourText = hour + "";
		if (hour < 10) {
			hourText = "0" + hour;
		}
		minute = mCalendar.get(Calendar.MINUTE);
		String minuteText = minute + "";
		if (minute < 10) {
			minuteText = "0" + minute;
		}
		year = mCalendar.get(Calendar.YEAR);
		return text + "系统将在" + year + "年" + monthText + "月" + dateText + "日" + hourText + "时" + minuteText + "分前回复";

	}

	public static int dipToPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds like DensityUtils.dpToPx, but takes an int dip.
		return (int) (scale * dip + 0.5f);
	}

	public static float pxToDip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Returns an unrounded float. Example: 25 px at density 2.0 gives 12.5.
		return px / scale;
	}

	public static int scaleByDpi(Context context, float scale) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// densityDpi / 160 is the density scale, and the int cast truncates. Example: 480 dpi
		// gives a factor of 3.0, so a scale of 10.5 becomes 31.5 and then 31.
		float factor = dm.densityDpi / 160.0f;
		return (int) (factor * scale);
	}

	public static void scanMediaFile(String mediaFileName, Context context) {
		try {
			// From KitKat on it uses MediaScannerConnection without MIME types or a callback.
			// Earlier versions broadcast ACTION_MEDIA_SCANNER_SCAN_FILE instead. Any exception is
			// printed and swallowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(context, new String[] { mediaFileName }, null, null);
			}
			else {
				mediaFileName = "file://" + mediaFileName;
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(mediaFileName)));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static void scanImageFile(final String mediaFileName, final Context context) {
		MediaScannerConnection.scanFile(context, new String[] { mediaFileName }, new String[] { "image/*" }, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String imgPath, Uri imgUri) {
				context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", imgUri));
				context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", imgUri));

			}
		});
		// Sent right away, without waiting for the scan callback above.
		notifyMediaScan(mediaFileName, context);
	}

	/**
	 * False if either side is null or empty, so two empty strings are not treated as equal.
	 */
	public static boolean equalsNonEmpty(String first, String second) {
		if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
			return false;
		}

		return (first.equals(second));
	}

	/**
	 * Expects a "yyyy.MM.dd HH:mm" string. Year, month and day are read at fixed offsets 0–4, 5–7
	 * and 8–10, and hour and minute from the last five characters. Prefixes are compared with the
	 * current time in that same format, so other separators never match. Same hour gives minutes;
	 * same day gives minutes or hours; the next day in the same month gives hours or "MM.dd"; same
	 * year gives "MM.dd"; a different year returns the input unchanged. Null or empty input is
	 * returned as-is.
	 */
	public static String formatRelativeTime(String strTime) {
		if (TextUtils.isEmpty(strTime)) {
			return strTime;
		}

		String time = strTime;
		// Input shorter than 13 characters throws StringIndexOutOfBoundsException from these
		// substring calls.
		String datePrefix1 = strTime.substring(0, 10);
		// Characters 5 to 9, the "MM.dd" part, shown for older dates.
		String dateSuffix1 = strTime.substring(5, 10);
		String datePrefix3 = strTime.substring(0, 13);
		String dateYear1 = strTime.substring(0, 4);
		String dateMonth1 = strTime.substring(5, 7);
		String dateDay1 = strTime.substring(8, 10);
		String timeHour1 = strTime.substring(strTime.length() - 5, strTime.length() - 3);
		String timeMiniter1 = strTime.substring(strTime.length() - 2, strTime.length());

		// Uses the device's default time zone and locale, unlike the GMT+8 formatters above; a new
		// formatter is built on each call.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String sysdate = simpleDateFormat.format(new Date());
		String datePrefix2 = sysdate.substring(0, 10);
		String datePrefix4 = sysdate.substring(0, 13);
		String dateYear2 = sysdate.substring(0, 4);
		String dateMonth2 = sysdate.substring(5, 7);
		String dateDay2 = sysdate.substring(8, 10);
		String timeHour2 = sysdate.substring(sysdate.length() - 5, sysdate.length() - 3);
		String timeMiniter2 = sysdate.substring(sysdate.length() - 2, sysdate.length());
		// Same date and hour: only the minutes are subtracted. Example: input 14:05 and current
		// time 14:32 give "27分钟前".
		if (datePrefix3.equals(datePrefix4)) {

			int t = Integer.valueOf(timeMiniter2).intValue() - Integer.valueOf(timeMiniter1).intValue();
			time = t + "分钟前";
		}
		else {
			if (datePrefix1.equals(datePrefix2)) {
				if (datePrefix3.equals(datePrefix4)) {

				}
				else {
					// Same day, different hour: minutes are counted across the hour difference.
					// 10:50 to 11:20 gives 60-50+20 = 30 minutes. Once that reaches 60, only the
					// hour difference is shown, so 10:10 to 12:50 gives "2小时前".
					int fCount = (Integer.parseInt(timeHour2) - Integer.parseInt(timeHour1)) * 60 - Integer.parseInt(timeMiniter1) + Integer.parseInt(timeMiniter2);
					if (fCount >= 60) {
						int t = Integer.valueOf(timeHour2).intValue() - Integer.valueOf(timeHour1).intValue();
						time = t + "小时前";
					}
					else {
						time = fCount + "分钟前";
					}
				}
			}
			else {
				if (dateYear1.equals(dateYear2) && dateMonth1.equals(dateMonth2)) {
					int lastDay = Integer.parseInt(dateDay1);
					int toDay = Integer.parseInt(dateDay2);

					// Next day: hours are counted across midnight. Example: 22:xx yesterday and
					// 05:xx today give 24 - 22 + 5 = 7, so "7小时前". 08:xx yesterday and 10:xx today
					// give 26, which is over 24, so "MM.dd" is shown.
					if (toDay - lastDay == 1) {

						int dHour = 24 - Integer.parseInt(timeHour1) + Integer.parseInt(timeHour2);

						if (dHour > 24) {
							time = dateSuffix1;
						}
						else {
							time = dHour + "小时前";
						}

					}
					else {
						time = dateSuffix1;
					}
				}
				else {
					// Same year but a different month also shows "MM.dd"; a different year leaves
					// time as the original string.
					if (dateYear1.equals(dateYear2)) {
						time = dateSuffix1;
					}
				}
			}
		}

		return time;
	}

	/**
	 * Variant that works from the end of the string: length - 6 drops " HH:mm" to leave the date,
	 * and length - 3 drops ":mm". Same hour gives a minute difference, same date gives only an
	 * hour difference, and any other day returns the input. Example: input 09:40 and current time
	 * 11:10 on the same date give "2小时前". Input shorter than 6 characters throws.
	 */
	public static String formatRelativeMinutes(String strTime) {
		if (TextUtils.isEmpty(strTime)) {
			return strTime;
		}
		String time = strTime;
		String datePrefix1 = strTime.substring(0, strTime.length() - 6);
		String datePrefix3 = strTime.substring(0, strTime.length() - 3);
		String timeHour1 = strTime.substring(strTime.length() - 5, strTime.length() - 3);
		String timeMiniter1 = strTime.substring(strTime.length() - 2, strTime.length());

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String sysdate = simpleDateFormat.format(new Date());
		String datePrefix2 = sysdate.substring(0, sysdate.length() - 6);
		String datePrefix4 = sysdate.substring(0, sysdate.length() - 3);
		String timeHour2 = sysdate.substring(sysdate.length() - 5, sysdate.length() - 3);
		String timeMiniter2 = sysdate.substring(sysdate.length() - 2, sysdate.length());
		if (datePrefix3.equals(datePrefix4)) {

			int t = Integer.valueOf(timeMiniter2).intValue() - Integer.valueOf(timeMiniter1).intValue();
			time = t + "分钟前";
		}
		else {
			if (datePrefix1.equals(datePrefix2)) {
				if (datePrefix3.equals(datePrefix4)) {

				}
				else {
					int t = Integer.valueOf(timeHour2).intValue() - Integer.valueOf(timeHour1).intValue();
					time = t + "小时前";
				}
			}
		}
		return time;
	}

	/**
	 * Returns null for null or empty text or on WriterException. The matrix is requested at width
	 * by hight and encoded with a UTF-8 hint, and each set module becomes an opaque black pixel
	 * while every other pixel is opaque white.
	 */
	public static Bitmap createQrCode(String url, int width, int hight) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}

			// 把输入的文本转为二维码
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			BitMatrix updateBitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, width, hight, hst);

			int[] pixels = new int[width * hight];
			for (int y = 0; y < hight; y++) {
				for (int x = 0; x < width; x++) {
					if (updateBitMatrix.get(x, y)) {
						// Row-major index. Example: width 200 puts pixel (3, 1) at 1 * 200 + 3 =
						// 203.
						pixels[y * width + x] = 0xff000000;
					}
					else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
			// Stride equals width because the rows are packed with no padding.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, hight);
			return bitmap;
		}
		catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses Base64.DEFAULT. Any exception, including malformed Base64, is caught and yields null.
	 * BitmapFactory also returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64Image(String encodedImage) {
		Bitmap bitmap = null;
		try {
			byte[] decoded = Base64.decode(encodedImage, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static void notifyMediaScan(String file, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context, "com.calmevio.putianapp.fileprovider", new File(file));
		}
		else {
			uri = Uri.fromFile(new File(file));
		}
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	// 系统扫描文件
	public static void scanMediaDir(Context context, String dir) {
		// Same URI rules as notifyMediaScan, applied to a directory and sent with SCAN_DIR_ACTION.
		Intent scanIntent = new Intent(SCAN_DIR_ACTION);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context, "com.calmevio.putianapp.fileprovider", new File(dir));
		}
		else {
			uri = Uri.fromFile(new File(dir));
		}
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	public static void scanExternalStorage(Context context) {
		String state = Environment.getExternalStorageState();
		// Only runs when storage is mounted read-write; the directory passed is the external
		// storage root.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdcard = Environment.getExternalStorageDirectory();
			File ext_sdcard = new File(sdcard.toString() + "");
			scanMediaDir(context, ext_sdcard.getPath());
		}
	}

	/**
	 * make txt rich 
	 * @param activity
	 * @param linearLayout
	 * @param result
	 * @param size
	 */
	public static void appendRichText(final Activity activity, LinearLayout linearLayout, String result, int size) {
		// Dark grey text. The int size goes to setTextSize, so it is in sp, and the top margin is
		// 19 dp converted with dipToPx.
		TextView textView = new TextView(activity);
		textView.setTextColor(0xff1a1a1a);
		textView.setTextSize(size);
		LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LLP.topMargin = AppUtils.dipToPx(activity, 19);
		textView.setLayoutParams(LLP);
		int contentStart = 0;
		int contentEnd = 0;
		String start = "<jump";
		String end = "jump>";
		// Loops while a "<jump" marker remains after the end of the previous link. The first pass
		// searches the whole string; later passes start just after the last "jump>" found. Each
		// link is expected to look like <jump{json}>label<jump>, with the JSON before the first
		// '>' and the label ending at the next '<'.
		while (result.substring(contentEnd == 0 ? 0 : contentEnd + end.length()).contains(start)) {
			// Trace for "A<jump{j}>go</jump>B": the "<jump" at index 1 gives contentStart 6 and
			// appends "A". The next "jump>" is found, the content is "{j}>go</", the JSON is "{j}"
			// and the label "go". The next pass starts after "jump>" and finds no marker. The JSON
			// is cut at its first '}', so nested objects would be truncated.
			int startIndex = result.indexOf(start, contentEnd == 0 ? 0 : contentEnd + end.length());
			contentStart = startIndex + start.length();
			textView.append(result.substring(contentEnd == 0 ? 0 : contentEnd + end.length(), contentStart - start.length()));
			contentEnd = result.indexOf(end, contentStart);
			String content = result.substring(contentStart, contentEnd);
			String json = content.substring(content.indexOf("{"), content.indexOf("}") + "}".length());
			String message = content.substring(content.indexOf(">") + ">".length(), content.indexOf("<"));
			// When parsing yields null, the span is still drawn but a tap does nothing.
			final TextLinkBO link = ApiHelper.fromJson(json, TextLinkBO.class);
			SpannableString ss = new SpannableString(message);
			ss.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					// Overriding without calling super keeps the blue color but skips the default
					// underline and link color.
					ds.setColor(Color.BLUE);
				}

				@Override
				public void onClick(View widget) {
					if (link != null) {
						// Only the module, id and URL are forwarded: there is no title or share
						// data, and clearPreviousModule is false.
						jumpToModule(activity, link.module, link.relation_id, link.link_url, null, null, null, false);
					}
				}
			}, 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			textView.append(ss);
			// Without LinkMovementMethod, ClickableSpan never receives taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// When no link was built, the whole input is shown as plain text. Otherwise only the tail
		// after the last end marker is appended.
		if (TextUtils.isEmpty(textView.getText().toString())) {
			textView.setText(result);
		}
		else {
			textView.append(result.substring(contentEnd == 0 ? 0 : contentEnd + end.length()));
		}

		// Adds no extra spacing and multiplies the line height by 1.3.
		textView.setLineSpacing(0f, 1.3f);
		linearLayout.addView(textView);

	}

	/**
	 * Check if is valid phone number
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isValidPhone(String phone) {
		boolean isValid = false;
		try {
			// Accepts 11-digit mobiles starting with 13x, 15x except 154, or 18 followed by 0 or
			// 5–9, plus landlines written as 0 + 2 digits - 8 digits or 0 + 3 digits - 7 digits.
			// matches() requires the whole string to match. Example: "13912345678" and
			// "010-12345678" pass, and "15412345678" fails. A null phone throws inside the try, so
			// the result is false.
			Pattern p = Pattern.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
			Matcher matcher = p.matcher(phone);
			isValid = matcher.matches();
		}
		catch (Exception e) {
		}

		return isValid;
	}

	public static void jumpToModule(Activity activity, int module, int relation_id, String linkUrl, String moduleTitleName, String share_text, String share_image, boolean clearPreviousModule) {
		// 跳转模块，支持以下几种类型，定义如下
		// 0: 手机APP首页，link_relation_id 无意义
		// 1: 优惠券明细
		// 2: 团购明细
		// 3: 活动明细
		// 4: 门店详情，link_relation_id 为门店ID
		// 5: 智吧问题明细，link_relation_id为问题ID
		// 6: 秀吧帖子明细，link_relation_id为帖子ID
		// 7: 排行榜明细
		// 8: 招财树主页
		// 9: 线上门店分组
		// 10:外链Url
		// 11:博饼主页
		// 12:博饼广告链接页面
		// 13:我的汇币，link_relation_id 无意义
		// 14:换币分组，link_relation_id 无意义
		// 15:签到页，link_relation_id 无意义
		// 16:彩票摇骰子首页，link_relation_id 无意义
		// 17:彩票经销商明细，link_relation_id 为门店ID
		// 18:摇中的彩票页，link_relation_id 无意义
		// 19：秀吧活动明细，link_relation_id为活动ID
		// 20:积分兑换页，link_relation_id 无意义
		// 21:跳转到秀吧专题
		// 23:跳转游戏
		// 24:我的关注主页
		// 25:私信，link_relation_id 为对方用户ID
		// 26:邀请详情
		// 27:推广扫码进入
		Log.e("jumpModule", "module:" + module + ";relation_id:" + relation_id);
		// Every launch goes through UiUtils.startIntent. Several modules branch on
		// App.isOnlineStore, some first send logged-out users to Login, and unknown numbers (22
		// among them) fall to default and do nothing.
		switch (module) {
		case 0:
			if (App.isOnlineStore) {
				UiUtils.startIntent(activity, new Intent(activity, MainActivity.class));
			}
			else {
				UiUtils.startIntent(activity, new Intent(activity, Home.class));

			}
			break;
		case 1:
			if (App.isOnlineStore) {
				// relation_id 0 opens a list screen and any other value opens a detail screen,
				// with the id passed as "discountId".
				if (relation_id == 0) {

					Intent i = new Intent(activity, OnlineStoreActivity.class);
					i.putExtra("item", 1);
					UiUtils.startIntent(activity, i);
				}
				else {
					Intent i = new Intent(activity, OnlineStoreCouponDetailActivity.class);
					i.putExtra("discountId", relation_id);
					UiUtils.startIntent(activity, i);
				}
			}
			else {
				if (relation_id == 0) {

					UiUtils.startIntent(activity, new Intent(activity, TabMain.class));
				}
				else {
					Intent intent = new Intent(activity, DiscountInfo.class);
					intent.putExtra("discountId", relation_id);
					UiUtils.startIntent(activity, intent);
				}
			}
			break;
		case 2:
			// Does nothing in online-store mode.
			if (!App.isOnlineStore) {
				if (relation_id == 0) {
					UiUtils.startIntent(activity, new Intent(activity, TabMain.class).putExtra("activity", 1));
				}
				else {
					Intent intent = new Intent(activity, GrouponInfo.class);
					intent.putExtra("discountId", relation_id);
					UiUtils.startIntent(activity, intent);
				}
			}
			break;
		case 3:
			if (App.isOnlineStore) {
				if (relation_id == 0) {
					Intent i = new Intent(activity, OnlineStoreActivity.class);
					i.putExtra("item", 0);
					UiUtils.startIntent(activity, i);
				}
				else {
					Intent i = new Intent(activity, OnlineStoreActiveInfo.class);
					i.putExtra("discountId", relation_id);
					UiUtils.startIntent(activity, i);
				}
			}
			else {
				if (relation_id == 0) {
					UiUtils.startIntent(activity, new Intent(activity, TabMain.class).putExtra("activity", 2));
				}
				else {
					Intent intent = new Intent(activity, ActiveInfo.class);
					intent.putExtra("discountId", relation_id);
					UiUtils.startIntent(activity, intent);
				}
			}
			break;
		case 4:
			if (App.isOnlineStore) {
				// In online-store mode, a relation_id of 0 launches nothing.
				if (relation_id != 0) {
					Intent i = new Intent(activity, OnlineStoreActivitiesDetailActivity.class);
					i.putExtra("store_id", relation_id);
					UiUtils.startIntent(activity, i);
				}
			}
			else {
				if (relation_id == 0) {
					UiUtils.startIntent(activity, new Intent(activity, ShoppingFragment.class));
				}
				else {
					Intent intent = new Intent(activity, TabStore.class);
					StoreBO mShopItem = new StoreBO();
					mShopItem.setStoreId(relation_id);
					intent.putExtra("storeBO", mShopItem);
					UiUtils.startIntent(activity, intent);
				}
			}
			break;
		case 5:
			if (relation_id == 0) {
				// App.mainTabIndex is set before MainActivity starts, presumably selecting the tab
				// it opens on.
				App.mainTabIndex = 1;
				UiUtils.startIntent(activity, new Intent(activity, MainActivity.class));
			}
			else {
				// With clearPreviousModule, MainActivity is started first and the detail screen
				// second, so the detail sits on top of it. The question is passed as a QuestionBO
				// carrying only its id.
				if (clearPreviousModule) {
					App.mainTabIndex = 1;
					UiUtils.startIntent(activity, new Intent(activity, MainActivity.class));
				}
				Intent intent = new Intent(activity, ZhiPutianDetailActivityNew.class);
				QuestionBO questionbo = new QuestionBO();
				questionbo.setId(relation_id);
				intent.putExtra("data", questionbo);
				UiUtils.startIntent(activity, intent);
			}

			break;
		case 6:
			if (relation_id == 0) {
				App.mainTabIndex = 0;
				UiUtils.startIntent(activity, new Intent(activity, MainActivity.class));
			}
			else {
				if (clearPreviousModule) {
					App.mainTabIndex = 0;
					UiUtils.startIntent(activity, new Intent(activity, MainActivity.class));
				}
				Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
				// Unlike case 5, the extra "data" here is the bare int id, not an object.
				intent.putExtra("data", relation_id);
				UiUtils.startIntent(activity, intent);
			}
			break;
		case 7:
			if (App.isOnlineStore) {
				// In online-store mode, a relation_id of 0 launches nothing.
				if (relation_id != 0) {
					Intent i = new Intent(activity, OnlineStoreCoinChartsDetailActivity.class);
					i.putExtra("coincharts_id", relation_id);
					UiUtils.startIntent(activity, i);
				}
			}
			else {
				if (relation_id == 0) {
					UiUtils.startIntent(activity, new Intent(activity, TabMain.class).putExtra("activity", 1));
				}
				else {
					Intent intent = new Intent(activity, CoinChartsInfo.class);
					intent.putExtra("coincharts_id", relation_id);
					UiUtils.startIntent(activity, intent);
				}
			}
			break;
		case 8:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				UiUtils.startIntent(activity, new Intent(activity, MoneyTreeActivity.class));
			}
			break;
		case 9:
			if (!App.isOnlineStore) {
				Intent intent = new Intent(activity, TabMain.class);
				intent.putExtra("activity", 1);
				intent.putExtra("isNewCharts", 1);
				// Passes relation_id as a group id along with two fixed extras; nothing happens in
				// online-store mode.
				intent.putExtra("group_id", relation_id);
				UiUtils.startIntent(activity, intent);
			}
			break;
		case 10:
			Intent Url = new Intent(activity, DetailWebViewActivity.class);
			// linkUrl is passed unchecked; title and share extras are added only when non-empty,
			// and the image uses the key "share_img".
			Url.putExtra("url", linkUrl);
			if (!TextUtils.isEmpty(moduleTitleName)) {
				Url.putExtra("titleName", moduleTitleName);
			}
			if (!TextUtils.isEmpty(share_text)) {
				Url.putExtra("share_text", share_text);
			}
			if (!TextUtils.isEmpty(share_image)) {
				Url.putExtra("share_img", share_image);
			}
			UiUtils.startIntent(activity, Url);
			break;
		case 11:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				// Both App flags are reset before each entry to this screen.
				App.isBoBingLoaded = false;
				App.isShareEnabled = false;
				UiUtils.startIntent(activity, new Intent(activity, BoBingHomePageActivity.class));
			}
			break;
		case 12:
			Intent intent = new Intent(activity, BoBingAdLinkActivity.class);
			intent.putExtra("adLinkId", relation_id);
			UiUtils.startIntent(activity, intent);
			break;
		case 13:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				UiUtils.startIntent(activity, new Intent(activity, MyHuibiActivity.class));
			}
			break;
		case 14:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				UiUtils.startIntent(activity, new Intent(activity, CoinExchange.class));
			}
			break;
		case 15:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				if (App.coinDescReload != 1) {
					App.coinDescReload = 1;
				}
				UiUtils.startIntent(activity, new Intent(activity, CoinDesc.class));
			}
			break;
		case 16:
			UiUtils.startIntent(activity, new Intent(activity, LotteryHomePageActivity.class));
			break;
		case 17:
			// Same test as isNotLoggedIn, but it also sets App.lotteryLoginPending before opening
			// Login.
			if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
				App.lotteryLoginPending = true;
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				Intent it2 = new Intent(activity, LotteryDealersDetialActivity.class);
				it2.putExtra("store_id", relation_id);
				UiUtils.startIntent(activity, it2);
			}
			break;
		case 18:
			// Resets three App fields before opening the lottery screen and asks it, through the
			// extra, to get the lottery bitmap.
			App.wheelSpinsLeft = 0;
			App.lotteryLoginPending = false;
			App.isLoadingMore = false;
			Intent it2 = new Intent(activity, LotteryMainActivity.class);
			it2.putExtra("should_get_lottery_bmp", 1);
			UiUtils.startIntent(activity, it2);
			break;
		case 19:
			Intent activeInfoIntent = new Intent(activity, ShowPutianCampaignActivityNew.class);
			activeInfoIntent.putExtra("data", relation_id);
			UiUtils.startIntent(activity, activeInfoIntent);
			break;
		case 20:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				App.coinDescReload = 1;
				UiUtils.startIntent(activity, new Intent(activity, CoinExchange.class));
			}
			break;
		case 21:
			// Nothing happens when relation_id is 0.
			if (relation_id != 0) {
				Intent intent1 = new Intent(activity, ShowPutianZhuantiActivity.class);
				intent1.putExtra("group_id", relation_id);
				UiUtils.startIntent(activity, intent1);
			}
			break;
		case 23:
			UiUtils.startIntent(activity, new Intent(activity, GameActivity.class));
			break;
		case 24:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				UiUtils.startIntent(activity, new Intent(activity, MyAttentActivity.class));
			}
			break;
		case 25:
			if (isNotLoggedIn()) {
				UiUtils.startIntent(activity, new Intent(activity, Login.class));
				UiUtils.showMessage(activity, "请先登录！");
			}
			else {
				Intent it3 = new Intent(activity, PersonalCenterPrivateLetterActivity.class);
				it3.putExtra("be_member_id", relation_id);
				UiUtils.startIntent(activity, it3);
			}
			break;
		case 26:
			UiUtils.startIntent(activity, new Intent(activity, InviteActivity.class));
			break;
		case 27:
			Intent it4 = new Intent(activity, OnlineStorePopularizeActivity.class);
			it4.putExtra("application_id", relation_id);
			UiUtils.startIntent(activity, it4);
			break;
		default:
			break;
		}
	}

	public static boolean isNotLoggedIn() {
		// Logged out means there is no current user or the user id is zero or negative.
		return App.currentUser == null || App.currentUser.getUserId() <= 0;
	}

	/**
	 * First asks the WeChat SDK whether the app is installed and its supported API is at least
	 * MIN_SDK_INT. If not, it scans installed packages for "com.tencent.mm", ignoring case, and
	 * returns true on a match even though the SDK check failed. The message is shown only when
	 * that search also finds nothing.
	 */
	public static boolean isWeChatAvailable(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		boolean isWxInstalled = false;
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
			isWxInstalled = true;
		}
		else {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					String packageName = packageInfos.get(i).packageName;
					if (packageName.equalsIgnoreCase("com.tencent.mm")) {
						return true;
					}

				}
			}
			UiUtils.showMessage(context, "您还未安装微信，无法进行分享");
		}
		return isWxInstalled;
	}

	/**
	 * Compiles the pattern on every call; the result is the input with every matched character
	 * removed.
	 */
	public static String stripSpecialChars(String text) {
		// Removes ASCII and full-width punctuation, whitespace, '+', '-', '_' and '%' from the
		// input; letters, digits and CJK characters survive. A null argument throws from the
		// matcher.
		Pattern p = Pattern.compile("[`~!@#$^&*()=|{}\':;\',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？\"\n\t+\\-_ %’《》]");
		Matcher m = p.matcher(text);
		return m.replaceAll("");
	}

	/**
	 * Logs everything at error level. Messages of up to 2000 characters are logged whole. Longer
	 * ones repeatedly log the first 2000 characters and remove that text from msg with replace,
	 * then log whatever remains. A null msg throws.
	 */
	public static void logLong(String tag, String msg) {

		int strLength = msg.length();

		if (strLength < 2000 || strLength == 2000) {
			Log.e(tag, msg);
		}
		else {
			while (msg.length() > 2000) {

				String logContent = msg.substring(0, 2000);

				msg = msg.replace(logContent, "");

				Log.e(tag, logContent);
			}

			Log.e(tag, msg);// 打印剩余日志

		}
	}

	/**
	 * Builds a new AVOptions on each call, so callers can change it without affecting others. Live
	 * streaming and log level are both set to 0.
	 */
	public static AVOptions buildPlayerOptions() {
		AVOptions options = new AVOptions();

		// the unit of timeout is ms
		options.setInteger("timeout", 10 * 1000);
		// 1 -> hw codec enable, 0 -> disable
		options.setInteger("mediacodec", 0);

		options.setInteger("live-streaming", 0);
		options.setInteger("log-level", 0);

		return options;
	}
	/**
	 * An 11-character string keeps its first 3 and last 4 characters around "****", so
	 * "13812345678" becomes "138****5678". Null or empty input gives "", and any other length is
	 * returned unchanged.
	 */
	public static String maskPhoneNumber(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			if (phone.length() == 11) {
				return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
			}
		}
		else {
			return "";
		}
		return phone;
	}
}
