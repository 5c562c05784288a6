package com.calmevio.putianapp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Renames a key inside the objects of one array of a JSON object, so that a reply maps onto a
 * model whose field has another name.
 */
public class JsonKeyMapper {

	/**
	 * In json's array arrayKey, each object's key oldKey becomes newKey. Returns the changed JSON,
	 * or the input unchanged when it is not such an object.
	 */
	public static String replaceKey(String json, String arrayKey, String oldKey, String newKey) {
		try {
			JSONObject root = new JSONObject(json);
			JSONArray array = root.optJSONArray(arrayKey);
			if (array == null) {
				return json;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null && item.has(oldKey)) {
					// Put before remove so the value is kept. An existing newKey is overwritten.
					// Non-object items and items without oldKey are left as they are.
					item.put(newKey, item.get(oldKey));
					item.remove(oldKey);
				}
			}
			return root.toString();
		} catch (JSONException e) {
			return json;
		}
	}
}
