/*
 * Thin wrapper over android.util.Log in which every method checks one static DEBUG flag before
 * writing, so setDebug(false) silences all output from every caller at once. Messages go through
 * checkMsg, so a null message is logged as the text "null" instead of reaching Log.
 */
package com.youku.cloud.utils;

import android.util.Log;

/**
 * 提供自定义Log类，以便管理哪些情况需要输出Log
 */
public class Logger {
    /**
     * Starts true, so logging is on until setDebug(false) is called.
     */
    private static boolean DEBUG = true;//output log

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, checkMsg(msg));
        }
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.v(tag, checkMsg(msg), throwable);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, checkMsg(msg));
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.d(tag, checkMsg(msg), throwable);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, checkMsg(msg));
        }
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.i(tag, checkMsg(msg), throwable);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, checkMsg(msg));
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.w(tag, checkMsg(msg), throwable);
        }
    }

    /**
     * Logs only the throwable, so no message passes through checkMsg here.
     */
    public static void w(String tag, Throwable throwable) {
        if (DEBUG) {
            Log.w(tag, throwable);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, checkMsg(msg));
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.e(tag, checkMsg(msg), throwable);
        }
    }

    /**
     * Replaces a null message with the literal "null"; any other message is returned unchanged.
     */
    private static String checkMsg(String msg) {
        if(msg == null){
            msg = "null";
        }
        return msg;
    }
}
