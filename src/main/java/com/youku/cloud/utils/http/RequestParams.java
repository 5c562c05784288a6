/*
 * Keeps query parameters in insertion order and renders them as a URL-encoded query string.
 */
package com.youku.cloud.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of an AsyncHttpClient request.
 */
public class RequestParams {
    /**
     * A LinkedHashMap keeps insertion order; putting an existing key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** The parameters as a URL-encoded query string. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // '&' goes only between pairs, so no parameters give an empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Keys and values are encoded in UTF-8, with a null value sent as empty; for
                // example, q with "a b" becomes q=a+b.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString();
    }
}
