/*
 * Displays the server's user privacy page in a WebView under a title bar with a back button. The
 * page address is baseUrl plus a fixed path, and the custom client reloads that address on key
 * events.
 */
package com.calmevio.putianapp.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.widget.TitleBar;

public class PrivacyPolicy extends BaseActivity {
	private TitleBar titleBar;
	private WebView webView;
	private String url;

	@Override
	protected void initView() {
		setContentView(R.layout.privacy_policy);
		initTitleBar();
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Clears the cache first so the page is fetched fresh each time the screen opens.
		webView.clearCache(true);
		url = ApiClient.baseUrl + "/Agreement/userPrivacy";
		webView.loadUrl(url);
		webView.setWebViewClient(new PrivacyWebViewClient());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("隐私政策", this);
		titleBar.setBackButton(this);
	}

	private class PrivacyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			view.loadUrl(url);
			return true;
		}
	}
}
