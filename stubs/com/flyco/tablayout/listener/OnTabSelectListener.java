// Stand-in for com.flyco.tablayout.listener.OnTabSelectListener (FlycoTabLayout, not served).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
	/** A tap on a tab other than the current one. */
	void onTabSelect(int position);

	/** A tap on the current tab. */
	void onTabReselect(int position);
}
