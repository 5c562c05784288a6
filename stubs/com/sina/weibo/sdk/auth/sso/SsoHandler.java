// Stand-in for the Sina Weibo SDK's SsoHandler (not served): sign-in answers as a device without the Weibo
// app and without network would: the listener's onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Always fails here; the Weibo SDK opens Weibo sign-in.
	 */
	public void authorize(final WbAuthListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed and cannot be reached"));
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
