/*
 * Persists third-party login data in SharedPreferences, writing each change synchronously with
 * commit. Each of two providers keeps its token and expiry time in its own preference file, and
 * reading one back yields a fresh Oauth2AccessToken. A separate file holds a token and expiry as
 * strings, and another holds a user id. Each clear method empties only one provider's file.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class SinaTokenStore {
	private static final String SINA_PREFS_NAME = "sina_weibo_android";

	/**
	 * Stores the expiry as the long from getExpiresTime, under the same key getSinaToken reads
	 * back.
	 */
	public static void saveSinaToken(Context context, Oauth2AccessToken token) {
		SharedPreferences settings = context.getSharedPreferences(SINA_PREFS_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}
	/**
	 * Writes to "sina_values", which getSinaToken does not read, and keeps expires_in as the
	 * caller's string.
	 */
	public static void saveSinaValues(Context context,String sinaToken,String expiresTime) {
		SharedPreferences settings = context.getSharedPreferences("sina_values", Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", sinaToken);
		editor.putString("expires_in", expiresTime);
		editor.commit();
	}
	public static void saveSinaUid(Context context,String uid) {
		SharedPreferences settings = context.getSharedPreferences("sina_values_uid", Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uidString", uid);
		editor.commit();
	}
	/**
	 * Returns "" when no uid was saved.
	 */
	public static String getSinaUid(Context context) {
		SharedPreferences pref = context.getSharedPreferences("sina_values_uid",Context.MODE_APPEND);
		return pref.getString("uidString","");
	}
	public static void clearSinaToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SINA_PREFS_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * Never returns null: with nothing saved, the token is "" and the expiry time 0.
	 */
	public static Oauth2AccessToken getSinaToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(SINA_PREFS_NAME, Context.MODE_APPEND);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0L));
		return token;
	}
	private static final String TENCENT_PREFS_NAME = "tencent_weibo_android";
	/**
	 * Same keys as the Sina entries but in a separate file, so clearing one provider leaves the
	 * other's token in place.
	 */
	public static void saveTencentToken(Context context, Oauth2AccessToken token) {
		SharedPreferences settings = context.getSharedPreferences(TENCENT_PREFS_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	public static void clearTencentToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TENCENT_PREFS_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Like getSinaToken, returns a token of "" with expiry 0 when nothing was saved.
	 */
	public static Oauth2AccessToken getTencentToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(TENCENT_PREFS_NAME, Context.MODE_APPEND);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0L));
		return token;
	}
}
