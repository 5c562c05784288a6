// Stand-in for the Tencent Weibo SDK's TAPI (not served): the Tencent Weibo server cannot be reached, so a
// post fails with an IOException.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.IOException;

public class TAPI {
	private final String oauthVersion;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/**
	 * Always throws here; the SDK posts to Tencent Weibo.
	 */
	public String add(OAuthV2 oauth, String format, String content, String clientIp) throws Exception {
		throw new IOException("Tencent Weibo server is not reachable");
	}

	public void shutdownConnection() {
	}
}
