// Stand-in for the Tencent VasSonic SDK (com.tencent.sonic.sdk, not served): called members only, written
// from BrowserActivity. A session fetches its page through the connection interceptor and hands the
// html to its client; with no page (connection fails) the client loads the url itself.
package com.tencent.sonic.sdk;

public class SonicEngine {
	private static SonicEngine instance;

	private final SonicRuntime runtime;
	private final SonicConfig config;

	private SonicEngine(SonicRuntime runtime, SonicConfig config) {
		this.runtime = runtime;
		this.config = config;
	}

	public static synchronized boolean isGetInstanceAllowed() {
		return instance != null;
	}

	public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
		if (instance == null) {
			instance = new SonicEngine(runtime, config);
		}
		return instance;
	}

	public static synchronized SonicEngine getInstance() {
		if (instance == null) {
			throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
		}
		return instance;
	}

	public SonicRuntime getRuntime() {
		return runtime;
	}

	/** A session for the url, or null when the url is empty. */
	public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
		if (url == null || url.length() == 0) {
			return null;
		}
		return new SonicSession(url, sessionConfig != null ? sessionConfig : new SonicSessionConfig.Builder().build());
	}
}
