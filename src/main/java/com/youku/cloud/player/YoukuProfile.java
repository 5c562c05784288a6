/*
 * Holds three public, reassignable static String settings and two compile-time integer constants,
 * shared process-wide.
 */
package com.youku.cloud.player;

public class YoukuProfile {
    public static String CLIENT_ID = "YOUR_CLIENT_ID";
    public static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static String PID = "YOUR_PID";
    public static final int APK_PLUGIN_VERSION_CODE = 13;
    public static final int SDK_VERSION_CODE = 2017032101;//SDK版本号
}
