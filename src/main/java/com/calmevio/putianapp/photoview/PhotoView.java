package com.calmevio.putianapp.photoview;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** A picture that can be pinched and double-tapped to zoom (the served imagezoom view). */
public class PhotoView extends ImageViewTouch {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisplayType(DisplayType.FIT_TO_SCREEN);
	}
}
