// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (Android-PullToRefresh, not
// served): the texts of the pull header.
package com.handmark.pulltorefresh.library;

/**
 * Only the label setters; the library's interface also sets the loading drawable and the typeface.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
