// Stand-in for com.lzy.okgo.model.HttpHeaders (OkGo 3.x, not served): ordered request headers.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

	public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			headersMap.put(key, value);
		}
	}

	public void put(HttpHeaders other) {
		if (other != null) {
			headersMap.putAll(other.headersMap);
		}
	}
}
