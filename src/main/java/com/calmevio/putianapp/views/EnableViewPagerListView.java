/*
 * A ListView that takes a touch away from its children only for vertical scrolling, so mostly
 * horizontal swipes stay with the touched child.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class EnableViewPagerListView extends ListView {
	private GestureDetector gestureDetector;

	public EnableViewPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(new ListGestureListener());
		setFadingEdgeLength(0); // 去掉listview上下滚动时的阴影
	}

	public EnableViewPagerListView(Context context, AttributeSet attrs,
                                   int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(new ListGestureListener());
	}

	public EnableViewPagerListView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(new ListGestureListener());
	}

	View.OnTouchListener touchListener;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only when the base list would and the detector reports a scroll at least as
		// vertical as it is horizontal. Because of the short-circuit, the detector sees only
		// events the base list already wants. A tie counts as vertical: distances of 5 and 5 give
		// true.
		return super.onInterceptTouchEvent(ev)
				&& gestureDetector.onTouchEvent(ev);
	}

	class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}
}
