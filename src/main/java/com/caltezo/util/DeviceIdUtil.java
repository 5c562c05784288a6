/*
 * The fallback ID is read from its own private preferences file, so once written, every later call
 * on the device returns the same value until the app's data is cleared.
 */
package com.caltezo.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：优先用 ANDROID_ID，取不到时用一次生成并保存的随机 ID。
 */
public class DeviceIdUtil {
    private static final String PREFS_NAME = "caltezo_device_id";
    private static final String KEY_ID = "device_id";

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its four dashes, giving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
