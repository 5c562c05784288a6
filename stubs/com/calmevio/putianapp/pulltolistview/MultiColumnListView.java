// Stand-in for MultiColumnListView of the PinterestLikeAdapterView library (huewu, kept in this
// package by the app; not in the tree): the staggered list, shown here as a single column.
package com.calmevio.putianapp.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;

public class MultiColumnListView extends PLA_AbsListView {

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
