// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

public abstract class SonicCacheInterceptor {
	private final SonicCacheInterceptor next;

	public SonicCacheInterceptor(SonicCacheInterceptor next) {
		this.next = next;
	}

	public SonicCacheInterceptor next() {
		return next;
	}

	/** Stored html for the session, or null for none. */
	public abstract String getCacheData(SonicSession session);
}
