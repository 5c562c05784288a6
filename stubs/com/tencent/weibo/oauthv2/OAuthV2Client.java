// Stand-in for the Tencent Weibo SDK's OAuthV2Client (not served).
package com.tencent.weibo.oauthv2;

public class OAuthV2Client {
	private static final QHttpClient CLIENT = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return CLIENT;
	}
}
