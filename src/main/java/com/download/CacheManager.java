/*
 * Reads download cache records from a private SharedPreferences file, one key per field, named url
 * + "#field". getInstance creates, under synchronization, a single shared instance on the
 * application context. A missing or empty local path counts as no cache.
 */
package com.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载缓存信息（Last-Modified、ETag 和本地文件路径），按 URL 保存在 SharedPreferences 中。
 */
public class CacheManager {
    private static final String PREFS_NAME = "download_cache";
    private static CacheManager instance;

    private final SharedPreferences prefs;

    private CacheManager(Context context) {
        // Uses the application context, so the shared instance does not hold on to an activity
        // passed in.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * 该 URL 的缓存信息；没有缓存或本地文件路径为空时返回 null
     */
    public CacheEntry getCacheEntry(String url) {
        String localData = prefs.getString(url + "#localData", null);
        if (localData == null || localData.length() == 0) {
            return null;
        }
        // Last-Modified and ETag are read separately and may each be null even when a local path
        // is present.
        return new CacheEntry(url, prefs.getString(url + "#lastModified", null),
                prefs.getString(url + "#etag", null), localData);
    }
}
