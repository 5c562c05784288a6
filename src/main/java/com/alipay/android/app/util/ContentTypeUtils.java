package com.alipay.android.app.util;

/**
 * Splits a Content-Type header value such as "text/html; charset=GBK".
 */
public class ContentTypeUtils {

    /** The charset parameter, or "UTF-8" when there is none. */
    public static String getCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8).trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /** The type/subtype before the first ';', or "" when there is none. */
    public static String getMimeType(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semi = contentType.indexOf(';');
        return (semi < 0 ? contentType : contentType.substring(0, semi)).trim();
    }
}
