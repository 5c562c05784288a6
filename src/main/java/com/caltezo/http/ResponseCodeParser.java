/*
 * HttpErrorHandler.getCode relies on this parser, so 0 stands both for a real code 0 and for a
 * body with no readable code.
 */
package com.caltezo.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从 JSON 响应体中取结果码（字段 code），不是 JSON 对象或没有该字段时为 0
 */
public class ResponseCodeParser {

    public static int parse(String body) {
        if (TextUtils.isEmpty(body)) {
            return 0;
        }
        try {
            return new JSONObject(body).optInt("code");
        } catch (JSONException e) {
            return 0;
        }
    }
}
