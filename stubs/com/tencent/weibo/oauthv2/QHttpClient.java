// Stand-in for the Tencent Weibo SDK's QHttpClient (not served): the SDK's shared HTTP client; nothing is
// sent through it here, so shutting it down has nothing to close.
package com.tencent.weibo.oauthv2;

public class QHttpClient {
	public void shutdownConnection() {
	}
}
