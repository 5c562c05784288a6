/*
 * Reads device, network and package facts through the platform's managers, builds the intents and
 * in-app broadcasts the SDK sends, and hashes strings as lowercase MD5 hex. A missing package,
 * network service or unreadable file gives null, false or an empty string instead of an exception.
 */
package cn.jpush.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.jpush.android.data.PushData;
import cn.jpush.android.data.RichPushData;
import cn.jpush.android.service.PushService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class PushUtil {
	/** The app key the app declares in its manifest meta-data. */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Manifest meta-data is typed, so a key written as a number comes back as an
				// Integer; toString gives the key as text either way.
				Object key = info.metaData.get("JPUSH_APPKEY");
				return key == null ? null : key.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package
		}
		return null;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Type name of the active network in lower case ("wifi", "mobile"), or "" without one. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "" : info.getTypeName().toLowerCase();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// The network must be connected, not just present: one that is still connecting counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app sets no silent hours, so notifications may sound at any time. */
	public static boolean isSilenceTime(Context context) {
		return false;
	}

	/** The app declares a receiver of this class name. */
	public static boolean hasComponent(Context context, String className) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo r : info.receivers) {
					if (r.name.equals(className)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package
		}
		return false;
	}

	/** The push services other installed apps declare. */
	public static List<ComponentName> getPushServices(Context context) {
		List<ComponentName> list = new ArrayList<ComponentName>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo p : packages) {
			// Skips packages with no services, and skips this app itself; a service is listed only
			// when its class name equals PushService's fully qualified name.
			if (p.services == null || p.packageName.equals(context.getPackageName())) {
				continue;
			}
			for (ServiceInfo s : p.services) {
				if (PushService.class.getName().equals(s.name)) {
					list.add(new ComponentName(p.packageName, s.name));
				}
			}
		}
		return list;
	}

	/** Opens the app. */
	public static Intent buildLaunchIntent(Context context, PushData data, boolean newTask) {
		// Null when the package has no launcher activity; an empty intent that names no target is
		// used in its place.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		// NEW_TASK lets the intent start an activity from a context that is not an activity, such
		// as a receiver or service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Shows a rich message's page. */
	public static Intent buildShowIntent(Context context, PushData data) {
		// Only a RichPushData with a non-empty url gets a VIEW intent on that url; any other data
		// falls back to the launch intent.
		if (data instanceof RichPushData && !StringUtils.isEmpty(((RichPushData) data).url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((RichPushData) data).url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}
		return buildLaunchIntent(context, data, true);
	}

	public static String buildReportInfo(Context context, String url) {
		// With Wi-Fi active and url "a/b" the result is "wifi a/b"; with no network it begins with
		// a space.
		return getNetworkType(context) + " " + url;
	}

	/** Broadcasts within the app. */
	public static void sendInternalBroadcast(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		// setPackage keeps the broadcast inside this app, and the category lets the app's
		// receivers filter on its package name.
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}

	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static double getScreenDiagonalInches(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give each side in inches: 1080 by 1920 px at 480 dpi is
		// 2.25 by 4 in, and the diagonal is sqrt(5.0625 + 16), about 4.59.
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(w * w + h * h);
	}

	/** The processor line of /proc/cpuinfo, or "" when it can't be read. */
	public static String readCpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The first line beginning with Processor, Hardware or model name wins, whichever
				// comes first; the text after its colon is trimmed.
				if (line.startsWith("Processor") || line.startsWith("Hardware") || line.startsWith("model name")) {
					int colon = line.indexOf(':');
					return colon < 0 ? line : line.substring(colon + 1).trim();
				}
			}
		} catch (IOException e) {
			// not readable
		} finally {
			// Runs on every path, including the early return from inside the loop, so the reader
			// is always closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// closed
				}
			}
		}
		return "";
	}

	public static String hash(String s) {
		return md5HexUtf8(s);
	}

	public static String md5HexUtf8(String s) {
		try {
			return md5Hex(s.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return md5Hex(s.getBytes());
		}
	}

	public static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0..255 so %02x prints two lowercase digits;
				// byte -1 becomes "ff", and the 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
