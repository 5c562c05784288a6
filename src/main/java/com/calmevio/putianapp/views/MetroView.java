package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * A home-screen tile that shrinks a little while pressed. While a finger is on it the
 * parent ScrollView does not take the touch, so a tap is not lost to a tiny scroll.
 */
public class MetroView extends FrameLayout {

	private ScrollView parentScrollView;

	public MetroView(Context context) {
		this(context, null);
	}

	public MetroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setParentScrollView(ScrollView scrollView) {
		this.parentScrollView = scrollView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Shrinks to 95% while pressed. Up or cancel puts the scale back to 1.
				setScaleX(0.95f);
				setScaleY(0.95f);
				if (parentScrollView != null) {
					// Stops the ScrollView turning this touch into a scroll until the finger lifts
					// or the touch is cancelled.
					parentScrollView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setScaleX(1f);
				setScaleY(1f);
				if (parentScrollView != null) {
					parentScrollView.requestDisallowInterceptTouchEvent(false);
				}
				break;
			default:
				break;
		}
		// The super call still does the click handling, since the constructor made the view
		// clickable.
		return super.onTouchEvent(event);
	}
}
