// Stand-in for PLDroidPlayer's AVOptions (not served): named player options (the app sets integers; the
// tree's QPlayer engine reads them by type).
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
	private final Map<String, Object> values = new HashMap<>();

	public void setInteger(String key, int value) {
		values.put(key, value);
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public int getInteger(String key, int defaultValue) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	/**
	 * Always null here: this stub, unlike PLDroidPlayer, can only set integers.
	 */
	public String getString(String key) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : null;
	}

	public String[] getStringArray(String key) {
		Object value = values.get(key);
		return value instanceof String[] ? (String[]) value : null;
	}

	public byte[] getByteArray(String key) {
		Object value = values.get(key);
		return value instanceof byte[] ? (byte[]) value : null;
	}
}
