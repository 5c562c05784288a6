// Stand-in for the Youku player's native network cache (com.youku.uplayer.PlayerNetCache, part of the
// native uplayer engine, which can't be had). It keeps the settings it is given and makes the cache
// folder; it resolves no host and fetches nothing.
package com.youku.uplayer;

import java.io.File;

public class PlayerNetCache {
    private static final PlayerNetCache instance = new PlayerNetCache();

    private String userAgent;
    private String cachePath;
    private long cacheSize;

    public static PlayerNetCache getInstance() {
        return instance;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** The native cache resolves its hosts ahead of use; without network there is nothing to do. */
    public void dnsPreParse() {
    }

    /** Starts the cache in path with size megabytes; an empty path leaves it without a folder. */
    public void start(String path, long size) {
        cachePath = path;
        cacheSize = size;
        if (path != null && path.length() > 0) {
            new File(path).mkdirs();
        }
    }
}
