/*
 * Starts the shared PlayerNetCache once a Context is supplied. Both init overloads store the
 * Context before calling initNetCache, which reads it through getContext. The cache gets a fixed
 * user agent, a DNS pre-parse, a directory, and a size of 2% of free external storage in MiB.
 */
package com.youku.cloud.playercore;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.youku.uplayer.PlayerNetCache;

public class PlayerCoreManager {
    public final static String YOUKU_USER_AGENT = "Youku;6.2.0.999;" + "Android;" + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.MODEL;
    private static Context mContext;

    public static void init(Context oContext) {
        mContext = oContext;
        initNetCache(null);
    }

    public static void init(Context oContext, String cacheDirPath) {
        mContext = oContext;
        initNetCache(cacheDirPath);
    }

    public static Context getContext() {
        return mContext;
    }

    private static double getSdAvailableSize() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? getAvailableSize(Environment.getExternalStorageDirectory().toString()) : 0;
    }

    private static long getAvailableSize(String path) {
        StatFs mStatFs = new StatFs(path);
        mStatFs.restat(path);
        long availableBlocks = mStatFs.getAvailableBlocks();
        // getBlockSize returns an int, but multiplying it by the long block count makes the
        // product long.
        return mStatFs.getBlockSize() * availableBlocks;
    }

    private static void initNetCache(String cacheDirPath) {
        long memSize = 0;
        String path = "";
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState()) && getContext().getExternalCacheDir() != null) {
                path = getContext().getExternalCacheDir().getAbsolutePath() + "/youku_video_cache";
                // Example: 10737418240 bytes free gives 10737418240 * 0.02 / 1048576 = 204.8, cast
                // down to 204. If this line throws, path is already set and memSize stays 0.
                memSize = (long) (getSdAvailableSize() * 0.02 / 1024.0 / 1024.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerNetCache.getInstance().setUserAgent(YOUKU_USER_AGENT);
        PlayerNetCache.getInstance().dnsPreParse();

        PlayerNetCache netCache = PlayerNetCache.getInstance();

        // A caller-supplied directory replaces path, but memSize still comes from external storage
        // and is 0 when that storage is not mounted.
        if (cacheDirPath == null)
            netCache.start(path, memSize);
        else
            netCache.start(cacheDirPath, memSize);
    }
}
