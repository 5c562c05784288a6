// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

public class SonicConfig {
	public static class Builder {
		public SonicConfig build() {
			return new SonicConfig();
		}
	}
}
