/*
 * Singleton wrapper over one private preferences file, holding long and string values. Each call
 * looks the file up again through the application context, and writes use commit, so a value is
 * saved before the call returns.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public final class PreferenceStore {
	private static final String PREFS = "cn.jpush.android.prefs";
	private static final PreferenceStore INSTANCE = new PreferenceStore();

	public static PreferenceStore getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * Returns def when the key is absent; a key stored with another type makes SharedPreferences
	 * throw ClassCastException.
	 */
	public long getLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}
}
