/*
 * Maps each resource the UI needs to its generated id in R, with one static getter per resource:
 * dialog and prompt strings, two layouts, a dialog style, title drawables and view ids. Callers
 * ask these getters for ids instead of naming R fields, so renaming or removing a resource means
 * changing only its getter here.
 */
package com.alipay.android.app.resources;

import com.alipay.android.app.sdk.R;

public class ResIds {

    /**
     * String ids for dialog titles, buttons, progress text and the download and install prompts; R
     * ids are assigned at build time, so callers should keep the getter call rather than a stored
     * number.
     */
    public static int getConfirmTitleId() {
        return R.string.confirm_title;
    }

    public static int getEnsureId() {
        return R.string.ensure;
    }

    public static int getCancelId() {
        return R.string.cancel;
    }

    public static int getProcessingId() {
        return R.string.processing;
    }

    public static int getDownloadId() {
        return R.string.download;
    }

    public static int getCancelInstallMspId() {
        return R.string.cancel_install_msp;
    }

    public static int getCancelInstallAlipayId() {
        return R.string.cancel_install_alipay;
    }

    public static int getDownloadFailId() {
        return R.string.download_fail;
    }

    public static int getRedoId() {
        return R.string.redo;
    }

    public static int getInstallMspId() {
        return R.string.install_msp;
    }

    public static int getInstallAlipayId() {
        return R.string.install_alipay;
    }

    /**
     * The layout, style and drawable getters below return ids of those kinds, not string ids, so
     * they cannot be passed to getString.
     */
    public static int getAlipayId() {
        return R.layout.alipay;
    }

    public static int getDialogAlertId() {
        return R.layout.dialog_alert;
    }

    public static int getAlertDialogStyleId() {
        return R.style.AlertDialog;
    }

    public static int getTitleId() {
        return R.drawable.title;
    }

    public static int getTitleBackgroundId() {
        return R.drawable.title_background;
    }

    /**
     * View ids for findViewById lookups inside the inflated layouts.
     */
    public static int getMainViewId() {
        return R.id.mainView;
    }

    public static int getWebViewId() {
        return R.id.webView;
    }

    public static int getBtnRefreshId() {
        return R.id.btn_refresh;
    }

    public static int getLeftButtonId() {
        return R.id.left_button;
    }

    public static int getRightButtonId() {
        return R.id.right_button;
    }

    public static int getDialogSplitVId() {
        return R.id.dialog_split_v;
    }

    public static int getDialogTitleId() {
        return R.id.dialog_title;
    }

    public static int getDialogMessageId() {
        return R.id.dialog_message;
    }

    public static int getDialogDividerId() {
        return R.id.dialog_divider;
    }

    public static int getDialogContentViewId() {
        return R.id.dialog_content_view;
    }

    public static int getDialogButtonGroupId() {
        return R.id.dialog_button_group;
    }

}
