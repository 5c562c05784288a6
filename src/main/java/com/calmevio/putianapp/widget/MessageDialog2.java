package com.calmevio.putianapp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message with a negative and a positive button, made by its Builder. Tapping a button
 * calls its listener with the button's DialogInterface code, then closes the dialog.
 */
public class MessageDialog2 extends ButtonDialog {

	MessageDialog2(Context context) {
		super(context);
	}

	/**
	 * which goes unchanged to the listener, so one listener can tell the buttons apart.
	 */
	void addChoice(String text, final DialogInterface.OnClickListener listener, final int which) {
		addButton(text, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener still closes the dialog.
				if (listener != null) {
					// The listener runs before dismiss(), while the dialog is still showing.
					listener.onClick(MessageDialog2.this, which);
				}
				dismiss();
			}
		});
	}

	/**
	 * Buttons that are never set are left out; the message line is added even if it was never set.
	 */
	public static class Builder {
		protected final Context context;
		private String message;
		private String negativeText;
		private String positiveText;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Subclass builders override this and pass their own dialog type to fill.
		 */
		public MessageDialog2 create() {
			return fill(new MessageDialog2(context));
		}

		/** Puts the message and the buttons set so far on {@code dialog}. */
		protected <D extends MessageDialog2> D fill(D dialog) {
			dialog.addLine(message, 16, 0xFF333333);
			// Negative is always added before positive.
			if (negativeText != null) {
				dialog.addChoice(negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			}
			if (positiveText != null) {
				dialog.addChoice(positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			}
			return dialog;
		}
	}
}
