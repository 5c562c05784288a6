/*
 * A ListView whose vertical overscroll may reach 500 density-independent pixels. That limit is
 * converted once to pixels at construction and passed to the base overscroll logic in place of the
 * usual one, so the list can be pulled well past its ends.
 */
package com.calmevio.putianapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.calmevio.putianapp.log.DebugLogger;

@SuppressLint("NewApi")
public class BounceListView extends ListView {

	private static final int MAX_OVERSCROLL_DP = 500;
	private int maxYOverscrollDistance;
	private Context context;

	public BounceListView(Context context) {
		super(context);
		this.context = context;
		initOverscrollDistance();
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initOverscrollDistance();
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initOverscrollDistance();
	}

	private void initOverscrollDistance() {
		// Density turns dp into pixels: density 2.0 gives a limit of 1000 px and 1.5 gives 750 px.
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// 实现density pixels 与 absolute pixels之间转换
		maxYOverscrollDistance = (int) (displayMetrics.density * MAX_OVERSCROLL_DP);
		DebugLogger.debug("putian","mMaxYOverscrollDistance = "+maxYOverscrollDistance);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// Only maxOverScrollY is replaced; the horizontal limit and all other arguments pass
		// through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxYOverscrollDistance, isTouchEvent);
	}

}
