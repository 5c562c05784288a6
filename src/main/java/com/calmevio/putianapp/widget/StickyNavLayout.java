package com.calmevio.putianapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * The personal centre's vertical layout (header, tab strip, pages). setIsBottom(true) keeps
 * room at the bottom for the bar shown on another user's page.
 */
public class StickyNavLayout extends LinearLayout {

	private boolean isBottom;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Sets only the bottom padding: 50dp in pixels (150px at density 3) when true, back to 0 when
	 * false. Left, top and right padding keep their values.
	 */
	public void setIsBottom(boolean isBottom) {
		this.isBottom = isBottom;
		int bottom = isBottom ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics()) : 0;
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
	}

	public boolean isBottom() {
		return isBottom;
	}
}
