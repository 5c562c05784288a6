/*
 * A ListView that measures tall enough for all its rows, so it shows every row without scrolling
 * itself.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExpandListView extends ListView {
	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandListView(Context context) {
		super(context);
	}

	public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	  /**
	   * A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
	   * size AT_MOST can carry. That lets the list take its full content height.
	   */
	  @Override   //不要上下滑动了
	  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   int
	  expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >>
	  2,MeasureSpec.AT_MOST); super.onMeasure(widthMeasureSpec, expandSpec);   }
}
