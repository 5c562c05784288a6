package com.caltezo.util;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds: 3dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dip * scale + 0.5f);
    }
}
