package com.calmevio.putianapp.swipelistview.listview;

/**
 * Host of a SwipeListView: told when the list has been scrolled to its last row.
 */
public interface SwipeListViewInterface {

	/**
	 * Can be called again on each later scroll stop at the bottom.
	 */
	void onLoadMore();
}
