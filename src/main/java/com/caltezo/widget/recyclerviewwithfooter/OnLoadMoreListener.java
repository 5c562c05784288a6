package com.caltezo.widget.recyclerviewwithfooter;

/** Called when a RecyclerViewWithFooter is scrolled to its footer. */
public interface OnLoadMoreListener {
	/**
	 * May be called again each time scrolling stops at the footer.
	 */
	void onLoadMore();
}
