// Stand-in for the outside HTTP helper com.http.HttpRequest, which no registry serves: only the members that
// util/BookFetcher calls, doing a plain GET with HttpURLConnection.
package com.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	private final String url;

	private HttpRequest(String url) {
		this.url = url;
	}

	public static HttpRequest create(Context context, String url) {
		return new HttpRequest(url);
	}

	/** The body of a GET of the URL as UTF-8 text, or null when the request fails. */
	public String readString() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
