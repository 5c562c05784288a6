package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;

/** Title, message, up to two further lines and two buttons that call the caller's listeners. */
public class ConfirmDialog2 extends ButtonDialog {

	public ConfirmDialog2(Context context, String title, String message, String line1, String line2,
			String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		addLine(title, 17, 0xFF333333);
		addLine(message, 14, 0xFF666666);
		// The two extra lines share one size and the lightest grey of the four lines.
		addLine(line1, 13, 0xFF999999);
		addLine(line2, 13, 0xFF999999);
		addButton(okText, "确定", dismissing(okListener));
		addButton(cancelText, "取消", dismissing(cancelListener));
	}
}
