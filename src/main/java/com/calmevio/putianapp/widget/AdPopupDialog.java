package com.calmevio.putianapp.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The start-up advert: its picture (80% of the screen width), its text and a close button.
 * Tapping the picture or the text calls the advert listener; the close button calls the
 * close listener.
 */
public class AdPopupDialog extends ButtonDialog {

	public AdPopupDialog(Context context, String text, String imageUrl, View.OnClickListener adListener,
			View.OnClickListener closeListener, DisplayMetrics metrics) {
		super(context);
		int width = (int) (metrics.widthPixels * 0.8f);
		ImageView image = new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Keeps half the width as height before the picture has loaded.
		image.setMinimumHeight(width / 2);
		image.setOnClickListener(adListener);
		// Index 0 puts the picture above the text line.
		body.addView(image, 0, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Loads nothing without a URL or an initialised ImageLoader.
		if (imageUrl != null && imageUrl.length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}
		View textView = addLine(text, 15, 0xFF333333);
		// An empty text adds no line, so there is nothing to make clickable.
		if (textView != null) {
			textView.setOnClickListener(adListener);
		}
		// Without a close listener the button only dismisses the dialog.
		addButton("关闭", "关闭", dismissing(closeListener));
	}
}
