/*
 * Thin wrappers over android.util.Log that drop every message unless the static enabled flag is
 * true, and it starts as false. Each tag gets AppUtils.getDeviceBrand() and a hyphen in front of
 * it. The one-argument methods use the fixed tag "way" and the two-argument methods use the
 * caller's tag.
 */
package com.caltezo.util;

import android.util.Log;

/**
 * Logger 日志管理 以便在程序最后统一控制日志的打印，只要修改enabled为false即可，统一管理提高效率
 */
public class Logger {
    /**
     * Public and mutable; setting it to true turns on output from every method at once.
     */
    public static boolean enabled = false;
    private final static String tag = "way";

    public static void info(String msg) {
        if (enabled) {
            // Callers still build the message string while logging is off; only the Log call is
            // skipped.
            Log.i(AppUtils.getDeviceBrand() + "-" + tag, msg);

        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }


    /**
     * The tag parameter shadows the field, so the caller's tag replaces "way" after the brand
     * prefix.
     */
    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(AppUtils.getDeviceBrand() + "-" + tag, msg);
        }
    }


}
