package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;

/** A message and two buttons that call the caller's listeners. */
public class PromptDialog extends ButtonDialog {

	public PromptDialog(Context context, String message, String okText, String cancelText,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		// A single message line with no title above it.
		addLine(message, 16, 0xFF333333);
		// Confirm is added before cancel.
		addButton(okText, "确定", dismissing(okListener));
		addButton(cancelText, "取消", dismissing(cancelListener));
	}
}
