// Stand-in for the Tencent Weibo SDK's UserAPI (not served): the Tencent Weibo server cannot be reached,
// so a user lookup fails with an IOException.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.IOException;

public class UserAPI {
	private final String oauthVersion;

	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/**
	 * Always throws here; the SDK asks the server.
	 */
	public String info(OAuthV2 oauth, String format) throws Exception {
		throw new IOException("Tencent Weibo server is not reachable");
	}

	public void shutdownConnection() {
	}
}
