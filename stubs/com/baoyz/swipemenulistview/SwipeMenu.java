// Stand-in for SwipeMenuListView's SwipeMenu (not served): the items of one row's menu; a(item) adds one.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<>();

	public void a(SwipeMenuItem item) {
		items.add(item);
	}
}
