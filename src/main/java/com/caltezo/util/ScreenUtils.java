/*
 * Its only step delegates to KeyboardUtils.hideSoftInput; a null activity is ignored.
 */
package com.caltezo.util;

import android.app.Activity;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    /**
     * 视频进入全屏前调用：收起软键盘，免得它盖住全屏画面。
     */
    public static void prepareFullScreen(Activity activity) {
        if (activity != null) {
            KeyboardUtils.hideSoftInput(activity);
        }
    }
}
