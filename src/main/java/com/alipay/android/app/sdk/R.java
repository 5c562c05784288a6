package com.alipay.android.app.sdk;

/**
 * Resource ids of the pay SDK: its resources are merged into the app, so each id is the app's.
 */
public final class R {

    public static final class string {
        public static final int confirm_title = com.calmevio.putianapp.R.string.confirm_title;
        public static final int ensure = com.calmevio.putianapp.R.string.ensure;
        public static final int cancel = com.calmevio.putianapp.R.string.cancel;
        public static final int processing = com.calmevio.putianapp.R.string.processing;
        public static final int download = com.calmevio.putianapp.R.string.download;
        public static final int cancel_install_msp = com.calmevio.putianapp.R.string.cancel_install_msp;
        public static final int cancel_install_alipay = com.calmevio.putianapp.R.string.cancel_install_alipay;
        public static final int download_fail = com.calmevio.putianapp.R.string.download_fail;
        public static final int redo = com.calmevio.putianapp.R.string.redo;
        public static final int install_msp = com.calmevio.putianapp.R.string.install_msp;
        public static final int install_alipay = com.calmevio.putianapp.R.string.install_alipay;
    }

    public static final class layout {
        public static final int alipay = com.calmevio.putianapp.R.layout.alipay;
        public static final int dialog_alert = com.calmevio.putianapp.R.layout.dialog_alert;
    }

    public static final class style {
        public static final int AlertDialog = com.calmevio.putianapp.R.style.AlertDialog;
    }

    public static final class drawable {
        public static final int title = com.calmevio.putianapp.R.drawable.title;
        public static final int title_background = com.calmevio.putianapp.R.drawable.title_background;
    }

    public static final class id {
        public static final int mainView = com.calmevio.putianapp.R.id.mainView;
        public static final int webView = com.calmevio.putianapp.R.id.webView;
        public static final int btn_refresh = com.calmevio.putianapp.R.id.btn_refresh;
        public static final int left_button = com.calmevio.putianapp.R.id.left_button;
        public static final int right_button = com.calmevio.putianapp.R.id.right_button;
        public static final int dialog_split_v = com.calmevio.putianapp.R.id.dialog_split_v;
        public static final int dialog_title = com.calmevio.putianapp.R.id.dialog_title;
        public static final int dialog_message = com.calmevio.putianapp.R.id.dialog_message;
        public static final int dialog_divider = com.calmevio.putianapp.R.id.dialog_divider;
        public static final int dialog_content_view = com.calmevio.putianapp.R.id.dialog_content_view;
        public static final int dialog_button_group = com.calmevio.putianapp.R.id.dialog_button_group;
    }
}
