package com.alipay.android.app.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "msp";

    public static void printException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
