package com.calmevio.putianapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared body of the app's small dialogs: text lines on top and a row of buttons below.
 * A line with empty text is left out; a button with empty text shows its default label.
 */
class ButtonDialog extends Dialog {

	protected final LinearLayout body;
	protected final LinearLayout buttonRow;

	ButtonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundColor(Color.WHITE);
		body.setPadding(dp(20), dp(16), dp(20), dp(12));
		body.setMinimumWidth(dp(260));
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		// The button row is added first and stays the last child. The lines are inserted above it.
		body.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(body);
		if (getWindow() != null) {
			// Only the white body shows, without the window's default frame.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * Truncates to whole pixels. For example, 20dp at density 1.5 gives 30px.
	 */
	protected int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}

	/** Adds a text line above the buttons; returns it, or null when the text is empty. */
	protected TextView addLine(CharSequence text, int sp, int color) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, dp(4), 0, dp(8));
		// Inserts just before the button row, so lines appear in call order above the buttons.
		body.addView(view, body.getChildCount() - 1);
		return view;
	}

	protected Button addButton(String text, String defaultText, View.OnClickListener listener) {
		Button button = new Button(getContext());
		// Text of only spaces is not empty, so it trims to a blank label and does not fall back to
		// the default.
		button.setText(TextUtils.isEmpty(text) ? defaultText : text.trim());
		button.setOnClickListener(listener);
		// Width 0 with weight 1 shares a horizontal row equally among the buttons.
		buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/** A listener that only closes the dialog, for a button the caller gave none. */
	protected View.OnClickListener dismissing(View.OnClickListener listener) {
		if (listener != null) {
			// A given listener is returned as it is. It must dismiss the dialog itself if it
			// should close.
			return listener;
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
}
