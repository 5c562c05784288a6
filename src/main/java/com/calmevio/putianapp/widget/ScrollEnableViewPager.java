/*
 * Puts the pager's touch handling behind one flag. When the flag is off, the pager neither
 * intercepts nor consumes touches, so child views get every event, while setCurrentItem still
 * changes pages.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be switched off (setScrollEnable(false)); tabs still switch pages. */
public class ScrollEnableViewPager extends ViewPager {

	private boolean scrollEnable = true;

	public ScrollEnableViewPager(Context context) {
		super(context);
	}

	public ScrollEnableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEnable(boolean enable) {
		this.scrollEnable = enable;
	}

	public boolean isScrollEnable() {
		return scrollEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the short-circuit never calls super, so the pager never starts a drag.
		return scrollEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnable && super.onTouchEvent(ev);
	}
}
