package com.calmevio.putianapp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 网页详情: shows the page of the extra "url" under the title "titleName" (ads, games, routers); with "share_text"
 * the title bar's right button shares the page ("share_img" its picture) through ShareActivity.
 */
public class DetailWebViewActivity extends BaseActivity {

	private TitleBar titleBar;
	private WebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.detail_web_view_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		final String title = TextUtils.isEmpty(getIntent().getStringExtra("titleName")) ? getString(R.string.screens_web_title)
				: getIntent().getStringExtra("titleName");
		titleBar.setTitle(title, this);
		webView = (WebView) findViewById(R.id.detail_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		final String url = getIntent().getStringExtra("url");
		final String shareText = getIntent().getStringExtra("share_text");
		if (!TextUtils.isEmpty(shareText)) {
			titleBar.setRightButton(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailWebViewActivity.this, ShareActivity.class);
					intent.putExtra("type", 6);
					intent.putExtra("module", 10);
					intent.putExtra("title", title);
					intent.putExtra("mShareTitle", title);
					intent.putExtra("mContent", shareText);
					intent.putExtra("imageurl", getIntent().getStringExtra("share_img"));
					intent.putExtra("linkurl", url);
					intent.putExtra("share_type", "3");
					UiUtils.startIntent(DetailWebViewActivity.this, intent);
				}
			}, R.drawable.title_share);
		}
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
