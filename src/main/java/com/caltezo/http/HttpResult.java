/*
 * Mutable holder that HttpManager fills and passes to a ResultListener; it only stores and returns
 * fields. Object fields stay null and int fields stay 0 until their setters run.
 */
package com.caltezo.http;

/**
 * HttpManager 一次请求的结果，分发给 ResultListener
 */
public class HttpResult {

    /**
     * Outcome kind of the request; getStatus returns null until setStatus is called.
     */
    public enum HttpResultStatus {
        SUCCESS, NET_ERROR, SERVICE_ERROR
    }

    /** 请求发起方带入、随结果原样返回的加载状态 */
    public enum HttpResultLoadState {
    }

    private HttpResultStatus status;
    private HttpResultLoadState loadState;
    private String message;
    private String body;
    /**
     * Stored and returned unchanged; nothing in this class interprets it.
     */
    private String key;
    private String error;
    private String resultText;
    /**
     * Read through getCode but written through setResponseCode, so those two differently named
     * methods share this one value.
     */
    private int responseCode;
    /**
     * ignoreError, tag and what are caller values carried back with the result; this class gives
     * them no meaning.
     */
    private int ignoreError;
    private int tag;
    private int what;

    public HttpResultStatus getStatus() {
        return status;
    }

    public void setStatus(HttpResultStatus status) {
        this.status = status;
    }

    public HttpResultLoadState getLoadState() {
        return loadState;
    }

    public void setLoadState(HttpResultLoadState loadState) {
        this.loadState = loadState;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getError() {
        return error;
    }

    public String getResultText() {
        return resultText;
    }

    /** 响应体里的结果码（ResponseCodeParser 解析所得） */
    public int getCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(int ignoreError) {
        this.ignoreError = ignoreError;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
