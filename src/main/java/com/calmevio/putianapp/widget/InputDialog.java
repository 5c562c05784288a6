package com.calmevio.putianapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A title, an input field (shown when a hint is given) and two buttons that call the
 * caller's listeners. getInputText gives what the user typed.
 */
public class InputDialog extends ButtonDialog {

	private EditText input;

	public InputDialog(Context context, String title, String hint, String okText, String cancelText,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		addLine(title, 16, 0xFF333333);
		// Without a hint there is no field, and getInputText returns an empty string.
		if (!TextUtils.isEmpty(hint)) {
			input = new EditText(context);
			input.setHint(hint);
			input.setSingleLine(true);
			// The field is inserted before body's last child rather than after it.
			body.addView(input, body.getChildCount() - 1, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		addButton(okText, "确定", dismissing(okListener));
		addButton(cancelText, "取消", dismissing(cancelListener));
	}

	/** The text typed into the field, trimmed; empty when there is no field. */
	public String getInputText() {
		return input == null ? "" : input.getText().toString().trim();
	}
}
