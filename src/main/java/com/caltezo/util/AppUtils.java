/*
 * Reads the device brand and opens the two system screens needed to install a downloaded package:
 * the installer itself and the per-app setting that allows installing unknown apps.
 */
package com.caltezo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 设备品牌和安装包相关的工具方法
 */
public class AppUtils {

    /**
     * 设备品牌，例如 "Xiaomi"
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 打开系统安装界面安装 apk；Android 7.0 起通过 FileProvider（authority 为 包名 + ".fileprovider"）提供文件。
     */
    public static void installApk(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            // A null or missing file returns without starting anything.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The installer receives only a content URI, so it needs the read grant to open the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Android 8.0 起安装未知来源应用需要用户授权：打开本应用的"安装未知应用"设置页。
     */
    @TargetApi(26)
    public static void openInstallPermissionSettings(Activity activity) {
        // The package: URI opens the setting for this app rather than the list of all apps.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        activity.startActivity(intent);
    }
}
