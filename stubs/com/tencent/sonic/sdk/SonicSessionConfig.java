// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
	boolean supportLocalServer;
	SonicCacheInterceptor cacheInterceptor;
	SonicSessionConnectionInterceptor connectionInterceptor;

	public static class Builder {
		private final SonicSessionConfig config = new SonicSessionConfig();

		public Builder setSupportLocalServer(boolean support) {
			config.supportLocalServer = support;
			return this;
		}

		public Builder setCacheInterceptor(SonicCacheInterceptor interceptor) {
			config.cacheInterceptor = interceptor;
			return this;
		}

		public Builder setConnectionInterceptor(SonicSessionConnectionInterceptor interceptor) {
			config.connectionInterceptor = interceptor;
			return this;
		}

		public SonicSessionConfig build() {
			return config;
		}
	}
}
