/*
 * Fetches a remote JSON update list through CommonHttpClient when the stored day-of-year differs
 * from today's. When the chosen entry's version exceeds the current plugin version, a new thread
 * downloads the APK into the private "plugin" directory and compares its signatures with the
 * bundled plugin copy. On a match it records the version under the prepared key, which
 * PlayerUiUtile reads on its next lookup to load the downloaded file.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.youku.cloud.module.UpdateInfo;
import com.youku.cloud.module.UpdateValue;
import com.youku.cloud.player.YoukuProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UpdatePluginUtil {

	private static UpdatePluginUtil ourInstance = new UpdatePluginUtil();
	private static final String updateUrl = "https://api.player-updates.example/players/apkupdate.json";
	private static final String TAG = "plugin";
	private static final String KEY_CURRENT_PLUGIN_VERSION_CODE = "cloud_plugin_code";
	private static final String KEY_PREPARE_PLUGIN_VERSION_CODE = "cloud_pre_plugin_code";
	private static final String defaultPluginName = "PlayerUIApk.apk";

	public static UpdatePluginUtil getInstance() {
		return ourInstance;
	}

	private UpdatePluginUtil() {

	}

	public void checkUpdate() {
		Calendar instance = Calendar.getInstance();
		int lastDay = instance.get(Calendar.DAY_OF_YEAR);
		// Compares day-of-year numbers only; the stored value defaults to 0, which no day matches,
		// so the first call always requests. This getter needs PreferenceUtil.init to have run.
		int localDay = PreferenceUtil.getPreferenceInt("last_get_update_time");

		if (lastDay != localDay) {
			CommonHttpClient.getInstance().get(updateUrl, null, new ParseDataListener<UpdateInfo>() {
				@Override
				public void onParseDataSuccess(UpdateInfo updateInfo) {
					super.onParseDataSuccess(updateInfo);
					if (updateInfo != null) {
						// Same key and default of 13 as in PlayerUiUtile, so without a recorded
						// version only versions above 13 are downloaded.
						int currentVersion = PreferenceUtil.getPreferenceInt(KEY_CURRENT_PLUGIN_VERSION_CODE, 13);
						final UpdateValue updateValue = selectUpdateValue(updateInfo.getUpdateList());
						if (updateValue != null) {
							if (currentVersion < updateValue.getVersion()) {
								// The download runs on its own thread, off the callback.
								new Thread(new Runnable() {
									@Override
									public void run() {
										downloadPlugin(updateValue);
									}
								}).start();
							}
						}
					}
				}

				@Override
				public void onFailure(int i, Map<String, List<String>> map, String s, Throwable throwable) {
					super.onFailure(i, map, s, throwable);
				}

				@Override
				public void onFinished() {
					super.onFinished();
					Calendar instance = Calendar.getInstance();
					int lastDay = instance.get(Calendar.DAY_OF_YEAR);
					// Stores today's day number, which the check at the top of checkUpdate
					// compares against.
					PreferenceUtil.savePreference("last_get_update_time", lastDay);
				}
			});

		}
	}

	/**
	 * A client-specific entry wins as soon as it is found; otherwise the last "all" entry is kept.
	 * Example: all v14, own client v15, all v16 returns v15. Any exception, such as from a null
	 * list or client id, ends the scan with the value found so far.
	 */
	private UpdateValue selectUpdateValue(List<UpdateValue> list) {
		UpdateValue value = null;
		try {
			
			for (UpdateValue value1 : list) {
				if (value1.getClientid().equals("all")) {
					value = value1;
				} else if (value1.getClientid().equals(YoukuProfile.CLIENT_ID)) {
					return value1;
				}
			}
			
		} catch (Exception e) {
		}
		return value;
	}
	
	private boolean downloadPlugin(UpdateValue updateValue) {
		boolean isDownload=true;
		
		// The file name carries the version, matching the name PlayerUiUtile builds from the
		// prepared key.
		String pluginName="PlayerUIApk" + updateValue.getVersion() + ".apk";
		File pluginDir = SdkApplication.getContext().getDir(TAG, 0);
		final File dex = new File(pluginDir, pluginName);
		if (dex.exists()) {
			dex.delete();
		}
		
		try {
			URL url = new URL(updateValue.getUrl());
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// 15-second connect and read timeouts; only a 200 response writes the file.
			httpURLConnection.setConnectTimeout(15 * 1000);
			httpURLConnection.setReadTimeout(15 * 1000);
			httpURLConnection.setInstanceFollowRedirects(true);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("User-Agent", SdkApplication.YOUKU_USER_AGENT);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();

			if (responseCode == 200) {
				InputStream is=httpURLConnection.getInputStream();
				
				FileOutputStream output = new FileOutputStream(dex);
				byte[] buffer = new byte[1024 * 4];
				int read;
				while ((read = is.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
				output.close();
				is.close();
				
				// Checked against the bundled copy that PlayerUiUtile writes to the same
				// directory; a mismatch deletes the download, so the prepared key never names it.
				if (hasSameSignatures(SdkApplication.getContext(), dex, new File(pluginDir, defaultPluginName))) {
					PreferenceUtil.savePreference(KEY_PREPARE_PLUGIN_VERSION_CODE, updateValue.getVersion());
				} else {
					dex.delete();
					Logger.d(TAG, "plugin signature mismatch");
					isDownload = false;
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "download plugin error");
			isDownload=false;
		}
		
		return isDownload;
	}

	/**
	 * Returns false if either file, its package info or its signatures are missing, or if the
	 * download has none; Arrays.equals then needs the same signatures in the same order.
	 */
	private static boolean hasSameSignatures(Context context, File apk, File reference) {
		if (!apk.exists() || !reference.exists()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo apkInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		PackageInfo refInfo = pm.getPackageArchiveInfo(reference.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (apkInfo == null || refInfo == null || apkInfo.signatures == null || refInfo.signatures == null
				|| apkInfo.signatures.length == 0) {
			return false;
		}
		return Arrays.equals(apkInfo.signatures, refInfo.signatures);
	}
	
}
