// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class SonicSession {
	final String url;
	final SonicSessionConfig config;
	private SonicSessionClient client;
	boolean finished;
	private boolean destroyed;

	SonicSession(String url, SonicSessionConfig config) {
		this.url = url;
		this.config = config;
	}

	public String getUrl() {
		return url;
	}

	public boolean bindClient(SonicSessionClient client) {
		if (this.client != null || client == null) {
			return false;
		}
		this.client = client;
		client.bindSession(this);
		return true;
	}

	public SonicSessionClient getSessionClient() {
		return client;
	}

	public void destroy() {
		destroyed = true;
		client = null;
	}

	/**
	 * Fetches here on the calling thread once the client is ready; VasSonic loads on its own
	 * threads from session creation.
	 */
	void onClientReady() {
		if (destroyed || client == null) {
			return;
		}
		String html = null;
		if (config.cacheInterceptor != null) {
			html = config.cacheInterceptor.getCacheData(this);
		}
		if (html == null && config.connectionInterceptor != null) {
			html = fetch(config.connectionInterceptor.getConnection(this, new Intent()));
		}
		if (html != null) {
			client.loadDataWithBaseUrl(url, html, "text/html", "utf-8", url);
		} else {
			client.loadUrl(url);
		}
	}

	private static String fetch(SonicSessionConnection connection) {
		if (connection == null) {
			return null;
		}
		try {
			if (connection.connect() != 0 || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedInputStream in = connection.getResponseStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			connection.disconnect();
		}
	}
}
