/*
 * A GridView used inside a ScrollView. When a finger touches the grid, the outer ScrollView is
 * told not to intercept, so the grid scrolls itself; on lift or cancel the parent regains control.
 * setParentScrollView must be called before the first touch, because the parent is used without a
 * null check.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;

public class EmbeddedGridView extends GridView {
	ScrollView parentScrollView;// 外部的ScrollView

	public EmbeddedGridView(Context context) {
		super(context);
	}

	public EmbeddedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmbeddedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setParentScrollAble(false);// 当手指触到GridView的时候，让父ScrollView不能再滚动
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setParentScrollAble(true);// 当手指松开时，让父ScrollView重新拿到onTouch权限
			break;
		}

		// Whether to intercept is still decided by the base GridView.
		return super.onInterceptTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);// 这里的parentScrollView就是父ScrollView
	}

}
