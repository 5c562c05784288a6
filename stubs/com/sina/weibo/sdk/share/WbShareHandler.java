// Stand-in for the Sina Weibo SDK's WbShareHandler (not served): there is no Weibo app to hand a message
// to, so shareMessage sends nothing and a result intent without a Weibo answer reads as a failed share.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	private static final String RESP_ERRCODE = "_weibo_resp_errcode";
	private final Activity activity;
	private int progressColor;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	public boolean registerApp() {
		return false;
	}

	public void setProgressColor(int color) {
		this.progressColor = color;
	}

	/**
	 * Sends nothing here; the Weibo SDK hands the message to Weibo.
	 */
	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		int code = intent == null ? 2 : intent.getIntExtra(RESP_ERRCODE, 2);
		if (code == 0) {
			callback.onWbShareSuccess();
		} else if (code == 1) {
			callback.onWbShareCancel();
		} else {
			callback.onWbShareFail();
		}
	}
}
