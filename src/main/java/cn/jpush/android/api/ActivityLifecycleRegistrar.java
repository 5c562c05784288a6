/*
 * Holds a static flag, a name-to-integer cache and string fields, and registers an activity
 * lifecycle listener on an application. At class load a static block builds tag: it XORs each char
 * of a string with a key that cycles through five values by position, then interns the result.
 * clearInitialized sets initialized back to false and always returns false.
 */
package cn.jpush.android.api;

import android.app.Application;

import java.util.HashMap;

public final class ActivityLifecycleRegistrar {
	
	public ActivityLifecycleRegistrar() {
	}
	
	public static boolean enabled = false;
	
	/**
	 * Creates a new listener, removes that instance from the application's callbacks and then
	 * registers it, so it receives activity lifecycle events for the whole application.
	 */
	public static void registerLifecycleCallbacks(Application application) {
		ActivityLifecycleListener listener = new ActivityLifecycleListener();
		application.unregisterActivityLifecycleCallbacks(listener);
		application.registerActivityLifecycleCallbacks(listener);
	}
	
	static HashMap<String, Integer> cache = new HashMap<String, Integer>();
	static String nameE = null;
	static String nameF = null;
	static String nameG = null;
	
	static String tag = null;
	
	static {
		// Each char is XORed with the key for its position modulo 5, so positions 0 and 5 use the
		// same key, and the decoded text is interned into tag.
		char[] chars = "".toCharArray();
		int j = 0;
		do {
			int key;
			switch (j % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 77;
					break;
			}
			chars[j] = (char) (key ^ chars[j]);
			j++;
		} while (j < chars.length);
		tag = new String(chars).intern();
	}
	
	static boolean initialized = true;

	static boolean clearInitialized(boolean value) {
		initialized = false;
		return false;
	}
}
