package com.download;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或长度为 0 时为 true
     */
    public static boolean isEmpty(String s) {
        // A whitespace-only string is not empty here, since nothing is trimmed.
        return s == null || s.length() == 0;
    }
}
