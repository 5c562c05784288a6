// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

public abstract class SonicSessionClient {
	private SonicSession session;

	void bindSession(SonicSession session) {
		this.session = session;
	}

	/** The page is ready to load: the session delivers cached or fetched html, or the url. */
	public void clientReady() {
		if (session != null) {
			session.onClientReady();
		}
	}

	public void pageFinish(String url) {
		if (session != null) {
			session.finished = true;
		}
	}

	/** A sub-resource the session serves itself (android.webkit.WebResourceResponse), or null. */
	public Object requestResource(String url) {
		return null;
	}

	public abstract void loadUrl(String url);

	public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
}
