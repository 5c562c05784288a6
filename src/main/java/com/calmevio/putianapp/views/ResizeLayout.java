/*
 * Forwards each size change to at most one listener, after the LinearLayout's own handling. A
 * later setOnResizeListener call replaces the listener, and null stops the calls.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A layout that tells its listener when its size changes (the soft keyboard opens or closes). */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener onResizeListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.onResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onResizeListener != null) {
			onResizeListener.onResize(w, h, oldw, oldh);
		}
	}
}
