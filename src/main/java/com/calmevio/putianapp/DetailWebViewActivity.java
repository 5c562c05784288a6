package com.calmevio.putianapp;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 网页详情: shows the page of the extra "url" under the title "titleName" (ads, games, routers).
 */
public class DetailWebViewActivity extends BaseActivity {

	private TitleBar titleBar;
	private WebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.detail_web_view_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		String title = getIntent().getStringExtra("titleName");
		titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.screens_web_title) : title, this);
		webView = (WebView) findViewById(R.id.detail_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
