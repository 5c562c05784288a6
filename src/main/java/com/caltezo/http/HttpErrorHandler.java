/*
 * Pulls code and message out of a JSON response body and logs a warning when the code is not 0.
 * checkResult, handleError and handleMessage each just forward to handleResult, so all four behave
 * the same.
 */
package com.caltezo.http;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取响应体 / 错误内容中的结果码（code）与提示（message）
 */
public class HttpErrorHandler {

    private static final String TAG = "HttpErrorHandler";

    public static int getCode(String content) {
        return ResponseCodeParser.parse(content);
    }

    public static String getMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // optString gives an empty string when message is absent, matching the fallback for
            // empty or invalid input.
            return new JSONObject(content).optString("message");
        } catch (JSONException e) {
            return "";
        }
    }

    /** 响应带有非 0 结果码时记下其提示 */
    public static void handleResult(String content) {
        int code = getCode(content);
        if (code != 0) {
            Log.w(TAG, code + " " + getMessage(content));
        }
    }

    public static void checkResult(String content) {
        handleResult(content);
    }

    public static void handleError(String content) {
        handleResult(content);
    }

    public static void handleMessage(String content) {
        handleResult(content);
    }
}
