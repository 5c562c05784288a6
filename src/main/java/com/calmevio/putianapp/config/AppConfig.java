package com.calmevio.putianapp.config;

/**
 * 配置常量
 */
public class AppConfig {
    // 包名.
    public static final String PACKAGE_NAME = "com.calmevio.dianwang";

    // 版本号
    public static final int VERSION_CODE = 1;

    // 是否处于调试状态
    public static final boolean DEBUG_ENABLED = false;


    /**
     * Copied once when AppConfig loads; later changes to StateCodes.NONE are not reflected.
     */
    public static final int DEFAULT_CODE = StateCodes.NONE;

    /**
     * Recording speeds of the short-video recorder, slowest first; index 2 is normal speed.
     */
    public static final double[] scaleFactors = {0.25, 0.5, 1.0, 2.0, 4.0};
}
