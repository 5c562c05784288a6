// Stand-in for the Sina Weibo SDK's WbSdk (not served): remembers the app's AuthInfo; no Weibo app or network.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	private static AuthInfo authInfo;

	public static void install(Context context, AuthInfo info) {
		authInfo = info;
	}
}
