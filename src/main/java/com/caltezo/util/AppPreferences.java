/*
 * One shared instance, created on the first getInstance, wraps a private SharedPreferences file;
 * each getter returns an empty string when its key has never been written. The values live on
 * disk, so they outlast the process until clear removes them.
 */
package com.caltezo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的会话信息（访问令牌、会员号等），保存在 SharedPreferences 中；退出登录或会话过期时 clear。
 */
public class AppPreferences {
    private static final String PREFS_NAME = "caltezo_app_preferences";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_MEMBER_NO = "member_no";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SCHOOL = "school";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_CLASS_NAME = "class_name";

    private static AppPreferences instance;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getMemberNo() {
        return prefs.getString(KEY_MEMBER_NO, "");
    }

    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    public String getSchool() {
        return prefs.getString(KEY_SCHOOL, "");
    }

    public String getGrade() {
        return prefs.getString(KEY_GRADE, "");
    }

    public String getClassName() {
        return prefs.getString(KEY_CLASS_NAME, "");
    }

    /**
     * 清除所有保存的会话信息
     */
    public void clear() {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs.edit().clear().apply();
    }
}
