package com.calmevio.putianapp.basenew;

/**
 * The steps a list page implements: load, refresh, load more, bind listeners, release.
 */
public interface FragmentCallbacks {

	public void loadData();

	public void refreshData();

	public void loadMoreData();

	public void bindListeners();

	public void releaseResources();

	public boolean isInitialized();
}
