package com.caltezo.util.sonic;

import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

/**
 * Connects a Sonic session to a WebView: the page the session delivers is loaded into it.
 */
public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    /**
     * Until a WebView is bound, or after binding null, both load calls below do nothing, and the
     * page is dropped rather than queued.
     */
    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }
}
