/*
 * Shows a page inside the app's WebView, routed through a Sonic session when one can be created.
 * start() puts the title and URL into the launching intent. initWidgets reads them, creates the
 * Sonic engine if needed, and builds a session whose connections read a bundled asset page instead
 * of the network. init then wires the WebView, the progress bar and the session client together.
 * Resource requests from the WebView go to the session client, and without a session the URL is
 * loaded directly. The session and the WebView are both destroyed with the activity.
 */
package com.calmevio.putianapp.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.caltezo.http.HttpResult;
import com.caltezo.util.sonic.SonicJsInterface;
import com.caltezo.util.sonic.SonicRuntimeImpl;
import com.caltezo.util.sonic.SonicSessionClientImpl;
import com.tencent.sonic.sdk.SonicCacheInterceptor;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.tencent.sonic.sdk.SonicSessionConnection;
import com.tencent.sonic.sdk.SonicSessionConnectionInterceptor;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.basenew.BaseRxActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示内部浏览器的页面
 */

public class BrowserActivity extends BaseRxActivity {

    /**
     * Intent extra keys shared by start() and initWidgets; a caller building its own intent must
     * use the same keys.
     */
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_TITLE = "title";
    /**
     * Looked up by id in init rather than bound by annotation, so it stays null until init runs;
     * onBackPressed and onDestroy check for that.
     */
    WebView webView;
    @BindView(R.id.myProgressBar)
    ProgressBar mProgressBar;
    private SonicSession sonicSession;
    /**
     * Stays null when createSession returns no session, and init uses that null to fall back to a
     * plain loadUrl.
     */
    SonicSessionClientImpl sessionClient = null;

    private String pageTitle = "";
    /**
     * Kept after initWidgets so init can add the load timestamp to the same intent it passes to
     * the JavaScript interface.
     */
    Intent intent = null;


    String url = "";

    /**
     * Every launch also records the click time as a millisecond timestamp extra, next to the URL
     * and title.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TITLE, title);

        intent.putExtra("clickTime", System.currentTimeMillis());

        context.startActivity(intent);
    }

    /**
     * 初始化部分控件
     */
    @Override
    public void initWidgets() {
        super.initWidgets();
        intent = getIntent();

        // init later relies on url, pageTitle, intent and sessionClient as set here.
        url = intent.getStringExtra(PARAM_URL);
        pageTitle = intent.getStringExtra(PARAM_TITLE);

        // Without a URL there is nothing to show, so the activity finishes and no session is
        // created.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            // The engine is process-wide and created only once; later launches reuse the existing
            // instance.
            if (!SonicEngine.isGetInstanceAllowed()) {
                SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
            }

            SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
            sessionConfigBuilder.setSupportLocalServer(true);

            // Returning null means the session never gets cached page data and always goes through
            // the connection below.
            sessionConfigBuilder.setCacheInterceptor(new SonicCacheInterceptor(null) {
                @Override
                public String getCacheData(SonicSession session) {
                    // 不提供缓存数据
                    return null;
                }
            });
            //自定义数据请求类
            sessionConfigBuilder.setConnectionInterceptor(new SonicSessionConnectionInterceptor() {
                // Every connection the session opens, whatever its URL, is served from the asset
                // file rather than the network.
                @Override
                public SonicSessionConnection getConnection(SonicSession session, Intent intent) {
                    /*
                     * 从assets中加载页面资源
                     */
                    return new AssetConnection(BrowserActivity.this, session, intent);
                }
            });


            sonicSession = SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build());
            if (null != sonicSession) {
                // The client is created only when a session exists, and that non-null client is
                // what init tests to choose the Sonic path.
                sonicSession.bindClient(sessionClient = new SonicSessionClientImpl());
            }


        }
    }

    /**
     * 获取从assets中加载的页面
     */
    private static class AssetConnection extends SonicSessionConnection {
        /**
         * A weak reference lets the activity be garbage-collected even if the session still holds
         * this connection.
         */
        private final WeakReference<Context> contextRef;

        public AssetConnection(Context context, SonicSession session, Intent intent) {
            super(session, intent);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected int internalConnect() {
            // The result code follows the convention used here: 0 once the asset stream is open,
            // and -1 when the context has been collected or the asset cannot be opened.
            Context ctx = contextRef.get();
            if (null != ctx) {
                try {
                    // The asset name is fixed, so the page served is the same for any URL passed
                    // to the activity.
                    InputStream offlineHtmlInputStream = ctx.getAssets().open("sonic-demo-index.html");
                    // responseStream is inherited; internalGetResponseStream and disconnect read
                    // the same field.
                    responseStream = new BufferedInputStream(offlineHtmlInputStream);
                    return 0;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        @Override
        protected BufferedInputStream internalGetResponseStream() {
            return responseStream;
        }

        @Override
        public void disconnect() {
            if (null != responseStream) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reports success with no headers, since the content always comes from the local asset.
         */
        @Override
        public int getResponseCode() {
            return HttpURLConnection.HTTP_OK;
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            return new HashMap<>(0);
        }

        @Override
        public String getResponseHeaderField(String key) {
            return "";
        }
    }

    /**
     * 获取页面布局id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_broswer;
    }

    /**
     * 初始化，设置界面的控件
     */
    @Override
    public void init(Bundle savedInstanceState) {

        // A 20-character title is shown as its first 14 characters; a title of 15 or fewer is
        // shown whole, and an empty or null one leaves the title unchanged.
        if (!TextUtils.isEmpty(pageTitle)) {
            if (pageTitle.length() > 15) {
                setTitle(pageTitle.substring(0, 14));
            } else {
                setTitle(pageTitle);
            }
        }
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // The session may already be null here after onDestroy, so every callback checks
                // it first.
                if (sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }


            }

            //5.0及以上系统回调，转交给下方方法处理
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Converts the request to its URL string so that both WebView versions go through
                // the single interception method below.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            //通过sonic会话拦截资源请求
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (sonicSession != null) {
                    // A null result, with no session or when the client supplies nothing, lets the
                    // WebView load the resource itself.
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return null;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Removes any JavaScript interface registered under this name before the page's own bridge
        // is added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        intent.putExtra("loadUrlTime", System.currentTimeMillis());

        // The page reaches this object as "sonic" from JavaScript; it gets the same intent that
        // now holds both the click and load timestamps.
        SonicJsInterface sonicJavaScriptInterface = new SonicJsInterface(sessionClient, intent);
        webView.addJavascriptInterface(sonicJavaScriptInterface, "sonic");

        // init webview settings
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        /**
         * sonic session client bind page
         */
        if (null != sessionClient) {
            // The WebView is bound to the client before clientReady is signalled, so no page loads
            // here on the Sonic path.
            sessionClient.bindWebView(webView);
            sessionClient.clientReady();
        } else { // default mode
            webView.loadUrl(url);
        }
        //用进度条显示网页加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; on the next load's first lower value it becomes visible
                // again before its progress is set.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);

            }


        });

    }

    @Override
    public void onSuccess(int t, String res, String id, HttpResult.HttpResultLoadState state, String errorMsg) {

    }

    @Override
    public void onFailure(int t, HttpResult.HttpResultStatus httpResultStatus,
                           HttpResult.HttpResultLoadState state, String errorMsg) {

    }


    /**
     * 网页返回时监听，防止webView无法退出
     */
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The session is destroyed before the WebView, and both fields are nulled so callbacks
        // that arrive later find null and do nothing.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


}
