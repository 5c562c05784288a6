package com.calmevio.putianapp.swipelistview.listview;

/**
 * Events of a SwipeListView row (positions are adapter positions).
 */
public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onDismissAll();

	/**
	 * progress runs from 0 when closed to 1 when fully open.
	 */
	void onSwipeProgress(int position, float progress);

	/**
	 * action is SWIPE_ACTION_REVEAL. right is the direction of the drag.
	 */
	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onItemsRemoved(int[] removePositions);
}
