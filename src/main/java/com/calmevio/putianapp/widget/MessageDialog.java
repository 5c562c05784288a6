package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;

/** A message, an optional second line and one button that calls the caller's listener. */
public class MessageDialog extends ButtonDialog {

	public MessageDialog(Context context, String message, String subMessage, String buttonText,
			View.OnClickListener listener) {
		super(context);
		addLine(message, 16, 0xFF333333);
		// The second line is smaller and lighter than the message.
		addLine(subMessage, 13, 0xFF999999);
		addButton(buttonText, "确定", dismissing(listener));
	}
}
