/*
 * Opens the url extra in a WebView with JavaScript and DOM storage enabled and caching off. A
 * cancelable loading dialog is shown until a page finishes. http and https links keep loading
 * inside the same WebView, the title bar shows the title extra, and the back icon closes the
 * screen. On destroy the WebView is stopped, cleared, detached and destroyed before the activity
 * itself is torn down.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.UiUtils;

public class ShowWebViewActivity extends BaseActivity {
	private WebView webView;
	private String title;

	private RelativeLayout titleBar;
	private ImageView backBtn;
	private TextView titleTv;
	private ImageView moreBtn;

	private Animation inAnim;
	private Animation outAnim;
	
	private ProgressDialog loadingDialog;

	@Override
	protected void initView() {
		setContentView(R.layout.videowebview);
		String url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		initTitleBar();
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Wide viewport together with overview mode loads pages zoomed out to fit their content
		// width.
		webView.getSettings().setUseWideViewPort(true);

		// File access stays on, but from API 16 pages loaded from file URLs cannot read other
		// files or content from other origins.
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE makes each load go to the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		// Shown before loadUrl; the user can cancel it with back, and onPageFinished dismisses it.
		loadingDialog = ProgressDialog.show(this, "", "加载中...", false, true);
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient() {
		});

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https links are loaded, and they load in this WebView. Because
				// true is returned for every URL, links with any other scheme are dropped and
				// nothing is passed on to the system.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					webView.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
			}
		});
	}

	private void initTitleBar() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		backBtn = (ImageView) findViewById(R.id.titlebarback_iv);
		titleTv = (TextView) findViewById(R.id.titlename_tv);
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		} else {
			titleTv.setText("");
		}
		moreBtn = (ImageView) findViewById(R.id.titlebarmore_iv);

		View.OnClickListener action = new View.OnClickListener() {
			public void onClick(View v) {
				// Only the back icon has a case, so clicks on the more icon, which shares this
				// listener, do nothing.
				switch (v.getId()) {
				case R.id.titlebarback_iv:
					UiUtils.closeActivity(ShowWebViewActivity.this);
					break;
				}
			}
		};
		moreBtn.setOnClickListener(action);
		backBtn.setOnClickListener(action);

		inAnim = AnimationUtils.loadAnimation(this, R.anim.display_top_in);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.display_top_out);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The title bar is set to GONE only when the out animation ends, so it stays visible
			// while it slides out.
			public void onAnimationEnd(Animation animation) {
				titleBar.setVisibility(View.GONE);
			}
		});
	}

	protected void onDestroy() {
		// release webview
		if (webView != null) {
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			ViewParent localViewParent = webView.getParent();
			if (localViewParent != null) {
				((ViewGroup) localViewParent).removeView(webView);
			}
			try {
				webView.destroy();
				webView = null;
			} catch (Throwable localThrowable) {
			}
		}
		super.onDestroy();
	}
}
