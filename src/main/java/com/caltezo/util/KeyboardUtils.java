/*
 * Hides, toggles or shows the soft keyboard through one InputMethodManager kept in a static field.
 * The manager is fetched from the context of whichever method runs first and is reused by all
 * three methods after that.
 */
package com.caltezo.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘工具类
 */
public class KeyboardUtils {
    private static InputMethodManager inputMethodManager;

    /**
     * 关闭键盘
     *
     */
    public static void hideSoftInput(Activity context) {
        try {
            // Fetched only once; later calls use their context only for the focused window.
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // getCurrentFocus returns null when no view has focus; the NullPointerException is
            // caught and printed and the keyboard is left as it is.
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换到键盘
     *
     * @param context
     */
    public static void toggleSoftInput(Context context) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Toggles: shows the keyboard when hidden and hides it when shown, with 0 as the show
        // flags and HIDE_NOT_ALWAYS as the hide flags.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 打开软键盘
     *
     * @param view 用于识别context 用于获取InputMethodManager
     */
    public static void showSoftInput(View view) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // This is also a toggle, so an already open keyboard is closed; restartInput then
        // reconnects the input method to the view.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager.restartInput(view);
    }

}
