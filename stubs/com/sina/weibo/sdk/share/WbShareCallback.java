// Stand-in for the Sina Weibo SDK's WbShareCallback (not served).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
	void onWbShareSuccess();

	void onWbShareCancel();

	void onWbShareFail();
}
