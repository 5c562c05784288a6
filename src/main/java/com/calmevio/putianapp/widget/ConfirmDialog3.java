package com.calmevio.putianapp.widget;

import android.content.Context;

/**
 * A message with a negative and a positive button, made by its Builder. Tapping a button
 * calls its listener with the button's DialogInterface code, then closes the dialog.
 * The same dialog as MessageDialog2, under the name some screens use.
 */
public class ConfirmDialog3 extends MessageDialog2 {

	/**
	 * Package-private, so other code gets one through the Builder.
	 */
	ConfirmDialog3(Context context) {
		super(context);
	}

	public static class Builder extends MessageDialog2.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public ConfirmDialog3 create() {
			// fill() is generic and returns the dialog it was given, which lets this override
			// narrow the return type.
			return fill(new ConfirmDialog3(context));
		}
	}
}
