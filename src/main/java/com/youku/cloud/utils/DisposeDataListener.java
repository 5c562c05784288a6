package com.youku.cloud.utils;

/**
 *
 * 用于处理网络请求监听回调响应
 */
public class DisposeDataListener<T> {

    /**
     * 成功回调
     */
    public void onSuccess(T response) {}

    /**
     * 失败回调
     */
    public void onFailure(int status, Throwable error) {}

    /**
     * 超时回调
     */
    public void onTimeout() {}
}
