/*
 * Keeps one shared AsyncHttpClient, built eagerly when the class loads and given
 * SdkApplication.YOUKU_USER_AGENT, and routes every request through it. Each get and post passes a
 * fixed timeout of 2000, except the get that takes its own timeout and head, which passes none.
 * ParseDataListener is an IResponseHandler, so those overloads reach the same client calls as the
 * raw-handler ones.
 */
package com.youku.cloud.utils;

import com.youku.cloud.utils.http.RequestParams;
import com.youku.cloud.utils.http.async.AsyncHttpClient;
import com.youku.cloud.utils.http.async.IResponseHandler;

/**
 * 封装AsyncHttpClient网络库
 *
 */

public class CommonHttpClient {

    private static CommonHttpClient ourInstance = new CommonHttpClient();

    public static CommonHttpClient getInstance() {
        return ourInstance;
    }

    private AsyncHttpClient httpClient;

    private CommonHttpClient() {
        httpClient = new AsyncHttpClient();
        httpClient.setUserAgent(SdkApplication.YOUKU_USER_AGENT);
    }

    public void get(String url, RequestParams params, ParseDataListener parseDataListener) {
        httpClient.get(url, 2000, params, parseDataListener);
    }

    public void post(String url, RequestParams params, ParseDataListener parseDataListener) {
        httpClient.post(url, 2000, params, parseDataListener);
    }

    /**
     * Fire-and-forget request: no params and no handler, and any exception thrown while starting
     * the request is swallowed.
     */
    public void get(String url) {
        try {
            httpClient.get(url, 2000, null, null);
        } catch (Exception e) {
            //ignore
        }
    }

    public void get(String url, IResponseHandler iResponseHandler) {
        httpClient.get(url, 2000, null, iResponseHandler);
    }

    public void get(String url, RequestParams params, IResponseHandler iResponseHandler) {
        httpClient.get(url, 2000, params, iResponseHandler);
    }

    public void head(String url, IResponseHandler iResponseHandler) {
        httpClient.head(url, null, iResponseHandler);
    }

    public void get(String url, int timeout, IResponseHandler iResponseHandler) {
        httpClient.get(url, timeout, null, iResponseHandler);
    }
}
