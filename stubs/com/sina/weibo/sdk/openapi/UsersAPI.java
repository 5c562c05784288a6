// Stand-in for the Sina Weibo SDK's UsersAPI (not served): the Weibo server cannot be reached, so every
// request ends in onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
	}

	/**
	 * Always fails here; the Weibo SDK queries the server.
	 */
	public void show(long uid, RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo server is not reachable"));
	}
}
