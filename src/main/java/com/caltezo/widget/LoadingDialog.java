/*
 * Shows a modal progress dialog with an optional line of text. showLoading creates the dialog,
 * stores message and cancelable in fields and calls show(). On the first show, onCreate inflates
 * the layout and only then applies those stored values, because the text view does not exist
 * before that.
 */
package com.caltezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltezo.R;

public class LoadingDialog extends Dialog {

    private String message;

    boolean cancelable;

    private TextView messageView;


    protected LoadingDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        messageView = (TextView) findViewById(R.id.text);
        setMessage(message);
        setCancelable(cancelable);
    }

    /**
     * Needs messageView, which is assigned in onCreate, so this works only after the dialog has
     * been shown once. Null, empty or blank text hides the view; "  ", for example, hides it,
     * although its text is still replaced.
     */
    public void setMessage(String msg) {
        int visibility = TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim()) ? View.GONE : View.VISIBLE;
        messageView.setVisibility(visibility);
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
    }

    /**
     * 显示等待
     */
    public static LoadingDialog showLoading(Context context) {
        return showLoading(context, null);
    }

    /**
     * 显示等待
     */
    public static LoadingDialog showLoading(Context context, String msg) {
        return showLoading(context, msg, false);
    }

    public static LoadingDialog showLoading(Context context, String msg, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.message = msg;
        dialog.cancelable = cancelable;
        dialog.show();
        return dialog;
    }
}
