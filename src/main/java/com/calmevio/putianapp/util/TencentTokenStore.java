/*
 * Persists the logged-in user and many app settings in two private SharedPreferences files, and
 * commit writes each value at once. User data sits in its own file so it can be cleared alone. The
 * private putString, readString, putInt and readInt helpers serve only the app file, where an
 * unset string reads as "" and an unset int as 0. The user is stored as Gson JSON and the Tencent
 * Weibo authorisation as Base64 of Java serialisation. The other values are plain strings, ints, a
 * boolean or a string set under fixed keys.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.calmevio.putianapp.model.UserBO;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Local store of the user and session (SharedPreferences "UserBO": the user, its login name and
 * password) and of the app's other remembered values (SharedPreferences "AppStore": splash picture,
 * pop-up counters, guide state, device id, push switch, push tags and cached server replies).
 * Clearing "UserBO" forgets the user and nothing else.
 */
public class TencentTokenStore {

	private static final String USER_PREFS = "UserBO";
	private static final String APP_PREFS = "AppStore";

	private static final String KEY_USER = "user";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_PASSWORD = "passWord";

	private static SharedPreferences userPrefs(Context context) {
		return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences appPrefs(Context context) {
		return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, so a read right after it sees the new
		// value.
		appPrefs(context).edit().putString(key, value).commit();
	}

	private static String readString(Context context, String key) {
		// Unset keys give "", so callers cannot tell a missing value from an empty one.
		return appPrefs(context).getString(key, "");
	}

	private static void putInt(Context context, String key, int value) {
		appPrefs(context).edit().putInt(key, value).commit();
	}

	private static int readInt(Context context, String key) {
		return appPrefs(context).getInt(key, 0);
	}

	// ---- user ----

	/** Stores the user with its remember-me flag. */
	public static void saveUser(Context context, UserBO user, boolean remember) {
		if (user == null) {
			return;
		}
		// This also sets the flag on the caller's object, before it is serialised.
		user.setRemember(remember);
		userPrefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).commit();
	}

	/** The stored user, or an empty user (id 0, not remembered) when none is stored. */
	public static UserBO getUser(Context context) {
		// The null default lets a missing or empty entry fall through to a new UserBO.
		String json = userPrefs(context).getString(KEY_USER, null);
		UserBO user = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				// Unreadable JSON is treated as if no user were stored.
				user = new Gson().fromJson(json, UserBO.class);
			} catch (Exception e) {
				user = null;
			}
		}
		// Never returns null, so callers check the empty user's fields instead.
		return user != null ? user : new UserBO();
	}

	public static UserBO loadUser(Context context) {
		return getUser(context);
	}

	/** The name the user logs in with. */
	public static void saveUserName(Context context, String userName) {
		// Stored apart from the user JSON, so saveUser leaves it alone, and it stays until the
		// UserBO file is cleared.
		userPrefs(context).edit().putString(KEY_USER_NAME, userName).commit();
	}

	public static String getUserName(Context context) {
		return userPrefs(context).getString(KEY_USER_NAME, "");
	}

	/** Keeps the password as login sends it (MD5), so auto-login sends what the login screen sent. */
	public static void savePassword(Context context, String password) {
		// getPassword returns this digest, not the typed text, so saving its result again would
		// digest it twice.
		userPrefs(context).edit().putString(KEY_PASSWORD, Md5Util.md5(password)).commit();
	}

	public static String getPassword(Context context) {
		// Returns "" when no password was saved.
		return userPrefs(context).getString(KEY_PASSWORD, "");
	}

	/** Encodes a user-typed value (name, phone) for a request: UTF-8 URL encoding. */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// URLEncoder writes a space as '+', so "a b" becomes "a+b", and writes non-ASCII
			// characters as UTF-8 percent escapes. UTF-8 is always supported, so the fallback is
			// not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// ---- Tencent Weibo authorisation ----

	public static void saveOAuth(Context context, Serializable oauth) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing before the bytes are read flushes the object stream's buffered data into
			// them.
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(oauth);
			out.close();
			// Base64 turns the serialised bytes into text that SharedPreferences can hold. On any
			// failure the earlier value stays.
			putString(context, "oauth", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The stored authorisation, or null when none is stored. */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T readOAuth(Context context) {
		String data = readString(context, "oauth");
		// An unset key reads as "" and returns null before any stream is opened.
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
			try {
				// The cast is unchecked here, so a stored object of another type fails with
				// ClassCastException where the caller assigns the result.
				return (T) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Undecodable Base64 or a failed deserialisation reads as no authorisation.
			return null;
		}
	}

	// ---- start-up ----

	/** 0 until the first-run guide has been shown. */
	public static int getGuideState(Context context) {
		return readInt(context, "guideState");
	}

	public static void setGuideShown(Context context, int state) {
		// Stores whatever state the caller passes, so any nonzero value marks the guide as shown.
		putInt(context, "guideState", state);
	}

	public static String getAdJson(Context context) {
		return readString(context, "adJson");
	}

	public static String getDeviceId(Context context) {
		return readString(context, "deviceId");
	}

	public static void saveDeviceId(Context context, String deviceId) {
		putString(context, "deviceId", deviceId);
	}

	/** Version code of the stored splash picture. */
	public static int getSplashCode(Context context) {
		// Reads 0 when no splash picture has been stored.
		return readInt(context, "splashCode");
	}

	public static void saveSplashCode(Context context, int code) {
		putInt(context, "splashCode", code);
	}

	/** File path of the stored splash picture. */
	public static void saveSplashPath(Context context, String path) {
		putString(context, "splashPath", path);
	}

	public static String getSplashImagePath(Context context) {
		// Reads "" until saveSplashPath has run.
		return readString(context, "splashPath");
	}

	/** The last getAppBase reply. */
	public static void saveAppBase(Context context, String data) {
		putString(context, "appBase", data);
	}

	// ---- advert pop-up: how often it was shown today ----

	public static int getPopCount(Context context) {
		// Counts are stored as given, and nothing in this class resets them when the day changes.
		return readInt(context, "popCount");
	}

	public static void savePopCount(Context context, int count) {
		putInt(context, "popCount", count);
	}

	public static int getPopId(Context context) {
		return readInt(context, "popId");
	}

	public static void savePopId(Context context, int popId) {
		putInt(context, "popId", popId);
	}

	public static String getPopDate(Context context) {
		return readString(context, "popDate");
	}

	public static void savePopDate(Context context, String date) {
		putString(context, "popDate", date);
	}

	// ---- push ----

	public static boolean isPushEnabled(Context context) {
		// Push is on until it is switched off.
		return appPrefs(context).getBoolean("pushEnabled", true);
	}

	public static void setPushEnabled(Context context, boolean enabled) {
		appPrefs(context).edit().putBoolean("pushEnabled", enabled).commit();
	}

	/** The push tags (a copy the caller may change and save back). */
	public static Set<String> getTags(Context context) {
		// The set that SharedPreferences returns must not be changed, hence the copy.
		return new HashSet<String>(appPrefs(context).getStringSet("tags", new HashSet<String>()));
	}

	public static void saveTags(Context context, Set<String> tags) {
		// Copying keeps later changes to the caller's set out of the stored value.
		appPrefs(context).edit().putStringSet("tags", new HashSet<String>(tags)).commit();
	}

	// ---- game backgrounds ----

	public static String getBackgroundPath(Context context) {
		return readString(context, "moneyTreeBgPath");
	}

	public static void saveBackgroundPath(Context context, String path) {
		putString(context, "moneyTreeBgPath", path);
	}

	public static int getBackgroundVersion(Context context) {
		return readInt(context, "moneyTreeBgVersion");
	}

	public static void saveBackgroundVersion(Context context, int version) {
		// Reads 0 before any version has been saved.
		putInt(context, "moneyTreeBgVersion", version);
	}

	public static String getBgImageUrl(Context context) {
		return readString(context, "dealersBgUrl");
	}

	public static void saveBgImageUrl(Context context, String url) {
		putString(context, "dealersBgUrl", url);
	}

	public static String getBgImagePath(Context context) {
		return readString(context, "dealersBgPath");
	}

	/** Saves the picture to a file and remembers its path. */
	public static void saveBgImage(Context context, Bitmap bitmap) {
		// The path stored is whatever ImageUtil2.saveBitmap returns.
		putString(context, "dealersBgPath", ImageUtil2.saveBitmap(context, "LotteryDealersBg", bitmap));
	}

	public static String getHomeBgUrl(Context context) {
		return readString(context, "lotteryHomeBgUrl");
	}

	public static void saveHomeBgUrl(Context context, String url) {
		putString(context, "lotteryHomeBgUrl", url);
	}

	public static String getHomeBgPath(Context context) {
		return readString(context, "lotteryHomeBgPath");
	}

	public static void saveHomeBgPath(Context context, String path) {
		putString(context, "lotteryHomeBgPath", path);
	}

	public static String getMainBgUrl(Context context) {
		return readString(context, "lotteryMainBgUrl");
	}

	public static void saveMainBgUrl(Context context, String url) {
		putString(context, "lotteryMainBgUrl", url);
	}

	public static String getMainBgPath(Context context) {
		return readString(context, "lotteryMainBgPath");
	}

	public static void saveMainBgPath(Context context, String path) {
		putString(context, "lotteryMainBgPath", path);
	}

	// ---- cached server replies (read when offline) ----

	public static String getDynamicCache(Context context) {
		return readString(context, "dynamicCache");
	}

	public static void saveDynamicCache(Context context, String content) {
		// An unset cache reads as "" rather than null.
		putString(context, "dynamicCache", content);
	}

	public static String loadCachedContacts(Context context) {
		return readString(context, "contactsCache");
	}

	public static void saveContacts(Context context, String content) {
		putString(context, "contactsCache", content);
	}

	public static String loadCachedFriend(Context context, String friendId) {
		// There is one key per friend id, so id 42 is stored under "friend_42".
		return readString(context, "friend_" + friendId);
	}

	public static void saveFriend(Context context, String friendId, String content) {
		// A null friend id is stored under "friend_null".
		putString(context, "friend_" + friendId, content);
	}

	public static String getString(Context context, String key) {
		// The "string_" prefix keeps caller-chosen keys apart from the fixed keys above. For
		// example, key "splashPath" becomes "string_splashPath" and cannot overwrite the splash
		// path.
		return readString(context, "string_" + key);
	}

	public static void saveString(Context context, String key, String value) {
		putString(context, "string_" + key, value);
	}
}
