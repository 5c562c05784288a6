/*
 * Converts between a JSONArray and an ArrayList of strings, and always returns a new, possibly
 * empty container rather than null.
 */
package cn.jpush.android.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public final class JsonArrayUtil {

	public static ArrayList<String> toStringList(JSONArray ja){
		
		ArrayList<String> list = new ArrayList<String>();
		
		if(ja != null && ja.length() != 0){
			for (int i = 0; i < ja.length(); i++) {
				String str = ja.optString(i);
				// optString gives an empty string for null or missing entries, and those are
				// dropped, so the list can be shorter than the array.
				if (!TextUtils.isEmpty(str)) {
					list.add(str);
				}
			}
		}
		
		return list;
	}
	
	public static JSONArray toJsonArray(ArrayList<String> list){
		JSONArray jA = new JSONArray();
				
		if(list != null && list.size() > 0){
			for(String str : list)
				jA.put(str);
		}
		
		return jA;
	}
}
