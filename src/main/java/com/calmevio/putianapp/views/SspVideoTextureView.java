/*
 * Feeds every touch to a GestureDetector before the player's own handling. The detector's result
 * is ignored, so super alone decides whether the touch is consumed.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * The feed's video view: the player's texture view that also reports double taps (to like
 * a post) and knows the screen's full-screen container.
 */
public class SspVideoTextureView extends PLVideoTextureView {

	public interface DoubleTapCallback {
		void onDoubleTap(float x, float y);
	}

	private ViewGroup fullScreenView;
	private DoubleTapCallback doubleTapCallback;
	private final GestureDetector gestureDetector;

	public SspVideoTextureView(Context context) {
		this(context, null);
	}

	public SspVideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleTapCallback != null) {
					// Raw coordinates are screen positions, not positions in this view.
					doubleTapCallback.onDoubleTap(e.getRawX(), e.getRawY());
					return true;
				}
				// Without a callback the double tap is reported as not handled.
				return false;
			}
		});
	}

	public void setFullScreenView(ViewGroup view) {
		// Only stored and returned; nothing in this class uses it.
		this.fullScreenView = view;
	}

	public ViewGroup getFullScreenView() {
		return fullScreenView;
	}

	public void setOnDoubleListener(DoubleTapCallback callback) {
		this.doubleTapCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
