/*
 * Both methods trim before parsing, so " 42 " gives 42; a value outside the type's range, such as
 * "3000000000" for toInt, fails to parse and also gives 0.
 */
package com.caltezo.util;

import android.text.TextUtils;

/**
 * 把服务器返回的数字字符串转成数字；空串或格式不对时为 0。
 */
public class NumberParser {

    public static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
