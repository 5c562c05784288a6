/*
 * Click listener that forwards a click to onNoDoubleClick only when more than 1500 ms of
 * elapsedRealtime have passed since the last forwarded click; an ignored click doesn't restart
 * that window.
 */
package com.youku.cloud.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1500;
    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        //防抖处理，否则用户如果快速双击或多击（误操作）可能引起数据的加载重复和ui界面混乱绘制
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
