/*
 * Holds what is known about one cached download: its URL, its Last-Modified and ETag values, the
 * path of the locally stored data, and a map of extra headers. Downloader reads the two validators
 * to build a conditional request, and uses the local data path as the source file when the server
 * answers 304.
 */
package com.download;

import java.util.HashMap;

public class CacheEntry {
 
    private String url;
    private String lastModified;
    private String etag;
    private String localData;

    /**
     * Starts out null and is created on first use by getHeaders.
     */
    private HashMap<String, String> headers;

    public CacheEntry() {
       
    }

    public CacheEntry(String url, String lastModified, String etag,
                      String localData) {
        this.url = url;
        this.lastModified = lastModified;
        this.etag = etag;
        this.localData = localData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLocalData() {
        return this.localData;
    }

    public void setLocalData(String localData) {
        this.localData = localData;
    }

    public HashMap<String, String> getHeaders() {
        // Creates an empty map on first call so callers never get null; after setHeaders(null),
        // the next call makes a fresh map.
        if (headers == null) headers = new HashMap<String, String>();
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * One key name for each of the four string fields of an entry.
     */
    public static class CacheKeys {
        public static final String URL = "url";
        public static final String LAST_MODIFIED = "lastmodified";
        public static final String ETAG = "etag";
        public static final String LOCAL_DATA = "localdata";
    }


    @Override
    public String toString() {
        // Falls back to the default Object form when no url has been set.
        return url != null ? url : super.toString();
    }
}
