/*
 * Thin wrappers that build an explicit Intent from a target class where needed and start it from
 * an Activity or a Fragment; finishActivity is the only method that checks its argument.
 */
package com.caltezo.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 页面跳转：从 Activity 或 Fragment 打开页面（可带请求码），以及关闭页面。
 */
public class ActivityHelper {

    public static void startActivity(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
        activity.startActivityForResult(new Intent(activity, clazz), requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Fragment fragment, Class<?> clazz) {
        // The Intent is built on fragment.getActivity(), so the fragment must be attached when
        // this is called.
        fragment.startActivity(new Intent(fragment.getActivity(), clazz));
    }

    public static void startActivity(Fragment fragment, Intent intent) {
        fragment.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> clazz, int requestCode) {
        // Started through the fragment, so the result is delivered to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), clazz), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void finishActivity(Activity activity) {
        // Skips a null activity and one that is already finishing, so repeated calls do nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
