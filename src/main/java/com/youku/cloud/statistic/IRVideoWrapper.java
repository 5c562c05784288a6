/*
 * Static front for IRIvt: each event is forwarded to the singleton and logged under the ir_tracker
 * tag, but only while isOpen is true.
 */
package com.youku.cloud.statistic;

import android.content.Context;

import com.youku.cloud.utils.Logger;

public class IRVideoWrapper {

    private static final String TAG = "ir_tracker";

    /**
     * Starts true, and no method in this class changes it.
     */
    private static boolean isOpen = true;

    public static void videoPlay(Context context, String videoId, String playEvent_session,
                                 long videoLength) {
        if (isOpen) {
            IRIvt.getInstance(context).videoPlay(videoId, playEvent_session, videoLength);
            Logger.d(TAG, "videoPlay()");
        }
    }

    public static void videoEnd(Context context, String videoId, String playEvent_session,
                                long videoLength, long progress) {
        if (isOpen) {
            // The progress argument arrives as spendms, so it becomes both progress and spend.
            IRIvt.getInstance(context).videoEnd(videoId, playEvent_session, videoLength, progress);
            Logger.d(TAG, "videoEnd()");
        }
    }
}
