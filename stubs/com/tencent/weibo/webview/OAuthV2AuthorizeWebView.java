// Stand-in for the Tencent Weibo SDK's OAuthV2AuthorizeWebView (not served): the authorisation page cannot
// be reached, so the screen closes at once with RESULT_CANCELED and the caller's OAuthV2 stays unauthorised.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.os.Bundle;

public class OAuthV2AuthorizeWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
