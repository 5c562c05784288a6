// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicSessionConnection {
	protected final SonicSession session;
	protected final Intent intent;
	protected BufferedInputStream responseStream;

	public SonicSessionConnection(SonicSession session, Intent intent) {
		this.session = session;
		this.intent = intent;
	}

	/** 0 when connected. */
	public int connect() {
		return internalConnect();
	}

	public BufferedInputStream getResponseStream() {
		return internalGetResponseStream();
	}

	protected abstract int internalConnect();

	protected abstract BufferedInputStream internalGetResponseStream();

	public abstract void disconnect();

	public abstract int getResponseCode();

	public abstract Map<String, List<String>> getResponseHeaderFields();

	public abstract String getResponseHeaderField(String key);
}
