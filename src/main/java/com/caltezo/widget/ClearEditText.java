package com.caltezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the password forms (ChangePassword); callers use it as a plain EditText.
 */
public class ClearEditText extends EditText {

	/**
	 * Adds no behaviour of its own; the three constructors match EditText's, so it can be inflated
	 * from layouts.
	 */
	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
