/*
 * Static wrappers over SharedPreferences in two families. Methods taking a Context use that
 * context's default preferences. The Context-free methods use the "youkusdk_preferences" file and
 * one shared editor, both of which init must set up first. Every save commits synchronously.
 * PlayerUiUtile and UpdatePluginUtil keep the plugin version keys and the update-check day through
 * the Context-free family.
 */
package com.youku.cloud.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

	/**
	 * Both stay null until init; the single editor is reused by every Context-free save.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	/**
	 * Lint is silenced because the editor is opened here and committed later by each save.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void init(Context context) {
		sharedPreferences = context.getSharedPreferences("youkusdk_preferences", context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * Each call opens a new editor on the default preferences and commits at once, blocking until
	 * written.
	 */
	public static void savePreference(Context context, String key, String value) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();

	}

	public static void savePreference(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}

	public static void savePreference(Context context, String key,
			Boolean value) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value.booleanValue()).commit();

	}

	public static boolean getPreferenceBoolean(Context context, String key) {
		boolean bl = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, false);
		return bl;

	}

	public static String getPreference(Context context, String key) {
		String str = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, "");
		return str;
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public static int getPreferenceInt(Context context, String key) {
		int i = PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 0);
		return i;
	}

	public static boolean getPreferenceBoolean(Context context, String key,
			boolean defaultValue) {
		boolean bl = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
		return bl;

	}

	public static String getPreference(Context context, String key,
			String defaultValue) {
		String str = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultValue);
		return str;
	}

	public static int getPreferenceInt(Context context, String key,
			int defaultValue) {
		int i = PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, defaultValue);
		return i;
	}

	/**
	 * Before init this returns "" rather than failing.
	 */
	public static String getPreference(String key) {
		if (sharedPreferences != null) {
			return sharedPreferences.getString(key, "");
		}

		return "";
	}

	/**
	 * Saves are silently skipped before init.
	 */
	public static void savePreference(String key, String value) {
		if (editor != null) {
			editor.putString(key, value).commit();
		}
	}

	public static void savePreference(String key, int value) {
		if (editor != null) {
			editor.putInt(key, value).commit();
		}

	}

	public static void savePreference(String key, Boolean value) {
		if (editor != null) {
			editor.putBoolean(key, value.booleanValue()).commit();
		}

	}

	/**
	 * Unlike getPreference(String), this getter and those below dereference sharedPreferences
	 * directly and throw NullPointerException if init has not run.
	 */
	public static boolean getPreferenceBoolean(String key) {
		boolean bl = sharedPreferences.getBoolean(key, false);
		return bl;

	}

	public static String getPreference(String key, String defaultValue) {
		String str = sharedPreferences.getString(key, defaultValue);
		return str;
	}

	public static int getPreferenceInt(String key) {
		int i = sharedPreferences.getInt(key, 0);
		return i;
	}

	public static int getPreferenceInt(String key, int defaultValue) {
		int i = sharedPreferences.getInt(key, defaultValue);
		return i;
	}

	public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
		boolean bl = sharedPreferences.getBoolean(key, defaultValue);
		return bl;
	}

}
