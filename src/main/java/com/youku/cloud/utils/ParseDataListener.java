/*
 * Response handler that parses the body with fastjson into the class given as its type argument
 * and passes the object to onParseDataSuccess, which subclasses override. Every other callback is
 * an empty hook.
 */
package com.youku.cloud.utils;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.utils.http.async.IResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

/**
 * 解析返回数据
 *
 */

public class ParseDataListener<T> implements IResponseHandler {

    /**
     * Resolved from the subclass's generic superclass, so instances must come from a subclass with
     * a concrete type argument, such as new ParseDataListener<Foo>() {}; a plain new
     * ParseDataListener<Foo>() throws ClassCastException while this field initialises.
     */
    private Class<T> clazz = (Class<T>) ((ParameterizedType) getClass()
            .getGenericSuperclass()).getActualTypeArguments()[0];

    @Override
    public void onStart() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onSuccess(int statusCode, Map<String, List<String>> headers, String response) {
        //解析json
        try {
            // A null parse result and a thrown parse exception both reach onFailure with
            // JsonParseError, null headers and the same message; the response's own status code
            // and headers are not used.
            T t = JSON.parseObject(response, clazz);
            if (t != null) {
                onParseDataSuccess(t);
            } else {
                onFailure(HttpConstant.JsonParseError, null, "json反序列化失败", new Throwable("json反序列化失败"));
            }
        } catch (Exception exp) {
            onFailure(HttpConstant.JsonParseError, null, "json反序列化失败", new Throwable("json反序列化失败"));
        }
    }

    @Override
    public void onFailure(int statusCode, Map<String, List<String>> headers, String responseString, Throwable throwable) {

    }

    /*继承时需要重写 */
    public void onParseDataSuccess(T t) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onGetServerTime(long time) {

    }

    @Override
    public void onProgress(int rate, int total) {

    }
}
