package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;

/** Result message, an optional line under it and two buttons that call the caller's listeners. */
public class ResultDialog extends ButtonDialog {

	public ResultDialog(Context context, String message, String subMessage, String okText, String cancelText,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		addLine(message, 16, 0xFF333333);
		// The optional line is smaller and lighter than the result message.
		addLine(subMessage, 13, 0xFF999999);
		// Confirm is added before cancel.
		addButton(okText, "确认", dismissing(okListener));
		addButton(cancelText, "取消", dismissing(cancelListener));
	}
}
