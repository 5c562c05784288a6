// Stand-in for PLDroidPlayer's common.Util (not served): device, app and network facts the QPlayer engine
// reports. Network type is "WIFI", "MOBILE", "None" or "Unknown"; getWifiInfo/getPhoneInfo give
// {IPv4 address, port} of that interface, the port being null (not known).
package com.pili.pldroid.player.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Util {
	public static String netType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "None";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE";
		}
		return "Unknown";
	}

	public static String[] getWifiInfo(Context context) {
		return new String[] { address(true), null };
	}

	public static String[] getPhoneInfo(Context context) {
		return new String[] { address(false), null };
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String appName(Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label == null ? null : label.toString();
	}

	public static String appVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("\\d+");
	}

	public static String replaceNull(String s) {
		return s == null ? "" : s;
	}

	private static String address(boolean wifi) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.isLoopback() || !nif.isUp() || nif.getName().startsWith("wlan") != wifi) {
					continue;
				}
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
