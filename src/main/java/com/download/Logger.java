/*
 * Logs download errors, with their stack trace, under one tag.
 */
package com.download;

import android.util.Log;

/**
 * 下载模块日志
 */
public class Logger {
    private static final String TAG = "download";

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
