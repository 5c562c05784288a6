/*
 * A ListView used inside a ScrollView, with the same touch hand-off as the grid version: finger
 * down blocks the outer ScrollView from intercepting, and finger up or cancel releases it. The
 * parent must be set through setParentScrollView before any touch reaches the list, since it is
 * used without a null check.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

public class EmbeddedListView extends ListView {
	ScrollView parentScrollView;// 外部的ScrollView

	public EmbeddedListView(Context context) {
		super(context);
	}

	public EmbeddedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmbeddedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置ListView的外层父ScrollView
	 */
	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {// 解决嵌套滑动
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setParentScrollAble(false);// 当手指触到ListView的时候，让父ScrollView
										// 不能再滚动
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 当手指松开时，让父ScrollView重新拿到onTouch权限
			setParentScrollAble(true);
			break;
		}

		// The decision to intercept stays with the base ListView; only the parent's permission
		// changes.
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 是否把滚动事件交给父scrollView
	 */
	private void setParentScrollAble(boolean flag) {
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);// 这里的parentScrollView就是父ScrollView
	}

}
