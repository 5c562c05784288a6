package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;

/**
 * Title, message and two buttons. The buttons call the caller's listeners; the listeners
 * decide whether the dialog closes.
 */
public class ConfirmDialog extends ButtonDialog {

	public ConfirmDialog(Context context, String title, String message, String okText, String cancelText,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		// The colours are opaque ARGB greys; the title's is darker than the message's.
		addLine(title, 17, 0xFF333333);
		addLine(message, 14, 0xFF666666);
		// The ok button is added before the cancel button, and each listener goes through
		// dismissing() first.
		addButton(okText, "确定", dismissing(okListener));
		addButton(cancelText, "取消", dismissing(cancelListener));
	}
}
