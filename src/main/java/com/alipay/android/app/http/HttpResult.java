package com.alipay.android.app.http;

/**
 * A reply of HttpTransport.postForResult: body, MIME type, charset and status code.
 */
public class HttpResult {
    public final String result;
    public final String mime;
    public final String charset;
    public final String code;

    public HttpResult(String result, String mime, String charset, String code) {
        this.result = result;
        this.mime = mime;
        this.charset = charset;
        this.code = code;
    }
}
