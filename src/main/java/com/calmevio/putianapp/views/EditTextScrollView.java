/*
 * A ScrollView that wraps an EditText inside an outer ScrollView or ListView and lets the text
 * scroll on its own once it grows past a line limit. When a parent is set and the EditText holds
 * more lines than limitLineCount, a finger down tells the parents not to intercept, so this view
 * gets the gesture. A finger up hands scrolling back to the parents. With no parent set, it
 * behaves as a plain ScrollView.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

public class EditTextScrollView extends ScrollView {
	private ScrollView parent_scrollview;// 外部的ScrollView
	private ListView parentListView;
	/**
	 * Defaults to 0, so any non-empty text counts as over the limit until this is set. With a
	 * limit of 3, a five-line text takes over scrolling and a three-line text does not.
	 */
	private int limitLineCount;
	private EditText editText;

	public EditTextScrollView(Context context) {
		super(context);
	}

	public EditTextScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollView getParent_scrollview() {
		return parent_scrollview;
	}

	public void setParentScrollView(ScrollView parent_scrollview, EditText v) {
		this.parent_scrollview = parent_scrollview;
		this.editText = v;
	}

	public void setParentListView(ListView parent_scrollview, EditText v) {
		this.parentListView = parent_scrollview;
		this.editText = v;
	}

	public void setLimitLineCount(int limitLineCount) {
		this.limitLineCount = limitLineCount;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (parent_scrollview == null && parentListView == null) {
			return super.onInterceptTouchEvent(ev);
		} else {

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 按下
				if (!TextUtils.isEmpty(editText.getText().toString())
						&& editText.getLineCount() > limitLineCount) {// editText
																		// 中的内容
																		// 已经超过限制行数
					setParentScrollAble(false);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {// 抬起
				if (!TextUtils.isEmpty(editText.getText().toString())
						&& editText.getLineCount() > limitLineCount) {
					setParentScrollAble(true);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {// 滑动
			}

			return super.onInterceptTouchEvent(ev);
		}
	}

	private void setParentScrollAble(boolean flag) {

		if (parent_scrollview != null) {
			// Both parents may be set, and each is told separately.
			parent_scrollview.requestDisallowInterceptTouchEvent(!flag);
		}

		if (parentListView != null) {
			parentListView.requestDisallowInterceptTouchEvent(!flag);
		}
	}

}
