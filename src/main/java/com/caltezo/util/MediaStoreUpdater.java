package com.caltezo.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 浏览数等计数的显示格式，以及捕获到 Error（多为内存不足）后的恢复：清掉图片内存缓存并请求回收内存。
 */
public class MediaStoreUpdater {

    /**
     * 计数显示：一万以下原样显示，一万及以上显示为"x.x万"，例如 12345 显示为 1.2万。
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        int tenths = count / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return (tenths / 10) + "." + (tenths % 10) + "万";
    }

    /**
     * 出现 Error 后释放内存
     */
    public static void freeMemory() {
        try {
            ImageLoader loader = ImageLoader.getInstance();
            if (loader.isInited()) {
                loader.clearMemoryCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }
}
