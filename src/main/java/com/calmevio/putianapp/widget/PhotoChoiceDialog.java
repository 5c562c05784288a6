/*
 * Lays the choices out as a full-width column in this order: text, album, camera, cancel. A tap
 * dismisses the dialog first and then calls the listener, so the dialog is already gone when the
 * listener runs. Cancel has no listener and only closes.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Asks what to insert into a post: a text block, a picture from the album or a photo from
 * the camera. Tapping a choice closes the dialog and calls its listener.
 */
public class PhotoChoiceDialog extends ButtonDialog {

	PhotoChoiceDialog(Context context) {
		super(context);
		// Turning the button row vertical makes the choices stack.
		buttonRow.setOrientation(LinearLayout.VERTICAL);
	}

	void addChoice(String text, final DialogInterface.OnClickListener listener, final int which) {
		addButton(text, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(PhotoChoiceDialog.this, which);
				}
			}
		}).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public static class Builder {
		private final Context context;
		private DialogInterface.OnClickListener textListener;
		private DialogInterface.OnClickListener pictureListener;
		private DialogInterface.OnClickListener cameraListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTextListener(DialogInterface.OnClickListener listener) {
			this.textListener = listener;
			return this;
		}

		public Builder setPictureListener(DialogInterface.OnClickListener listener) {
			this.pictureListener = listener;
			return this;
		}

		public Builder setCameraListener(DialogInterface.OnClickListener listener) {
			this.cameraListener = listener;
			return this;
		}

		public PhotoChoiceDialog create() {
			PhotoChoiceDialog dialog = new PhotoChoiceDialog(context);
			// The which values 0–2 are positions in this list, not DialogInterface button codes.
			dialog.addChoice("文字", textListener, 0);
			dialog.addChoice("相册", pictureListener, 1);
			dialog.addChoice("拍照", cameraListener, 2);
			dialog.addChoice("取消", null, 3);
			return dialog;
		}
	}
}
