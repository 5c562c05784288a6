// Stand-in for com.lzy.okgo.model.HttpParams (OkGo 3.x, not served): ordered form fields and files
// of a request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

	public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<String, List<String>>();
	public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<String, List<File>>();

	public HttpParams() {
	}

	/** Adds a field; isReplace (default true) replaces earlier values of the same key. */
	public void put(String key, String value, boolean... isReplace) {
		if (key == null || value == null) {
			return;
		}
		boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
		List<String> values = urlParamsMap.get(key);
		if (values == null || replace) {
			values = new ArrayList<String>();
			urlParamsMap.put(key, values);
		}
		values.add(value);
	}

	public void put(Map<String, String> params, boolean... isReplace) {
		if (params == null) {
			return;
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			put(e.getKey(), e.getValue(), isReplace);
		}
	}

	public void put(String key, File file) {
		if (key == null || file == null) {
			return;
		}
		List<File> files = fileParamsMap.get(key);
		if (files == null) {
			files = new ArrayList<File>();
			fileParamsMap.put(key, files);
		}
		files.add(file);
	}

	public void put(HttpParams other) {
		if (other == null) {
			return;
		}
		urlParamsMap.putAll(other.urlParamsMap);
		fileParamsMap.putAll(other.fileParamsMap);
	}

	public boolean hasFiles() {
		return !fileParamsMap.isEmpty();
	}
}
