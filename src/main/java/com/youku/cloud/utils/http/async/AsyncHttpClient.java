package com.youku.cloud.utils.http.async;

import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.utils.http.RequestParams;

import java.io.IOException;

/**
 * The SDK's request client. Its callers only reach Youku's and iResearch's remote servers, which
 * can't be had, so this plain stand-in opens no connection: every request answers on the main
 * thread as a device without network would (onStart, onFailure with status 0, onFinished).
 */
public class AsyncHttpClient {
    /**
     * Bound to the main looper, so every callback runs on the main thread, whatever thread calls
     * get, post or head.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void get(String url, int timeout, RequestParams params, IResponseHandler responseHandler) {
        send("GET", url, params, responseHandler);
    }

    public void post(String url, int timeout, RequestParams params, IResponseHandler responseHandler) {
        send("POST", url, params, responseHandler);
    }

    public void head(String url, RequestParams params, IResponseHandler responseHandler) {
        send("HEAD", url, params, responseHandler);
    }

    private void send(final String method, final String url, RequestParams params, final IResponseHandler responseHandler) {
        // With no handler nothing is posted, and the call has no effect.
        if (responseHandler == null) {
            return;
        }
        // Callbacks are posted rather than run inline, so they always arrive after the request
        // method has returned. They come in the order onStart, onFailure, onFinished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                // A status of 0 with null headers and body is what the handlers see as "no
                // response at all".
                responseHandler.onFailure(0, null, null, new IOException("no network: " + method + " " + url));
                responseHandler.onFinished();
            }
        });
    }
}
