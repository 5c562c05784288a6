package com.alibaba.mtl.log.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.mtl.log.model.LogField;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device fields of the log requests, keyed by LogField names: the app's version name, the OS
 * ("a" for Android) and the device id (made once and kept in the app's preferences).
 */
public class DeviceUtil {
	private static Map<String, String> deviceInfo;

	public static synchronized Map<String, String> getDeviceInfo(Context context) {
		if (deviceInfo == null && context != null) {
			Map<String, String> info = new HashMap<String, String>();
			String version = "";
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			info.put(LogField.APPVERSION.toString(), version);
			info.put(LogField.OS.toString(), "a");
			SharedPreferences sp = context.getSharedPreferences("mtl_log", Context.MODE_PRIVATE);
			String utdid = sp.getString("utdid", null);
			if (utdid == null) {
				utdid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("utdid", utdid).apply();
			}
			info.put(LogField.UTDID.toString(), utdid);
			deviceInfo = info;
		}
		return deviceInfo == null ? new HashMap<String, String>() : deviceInfo;
	}
}
