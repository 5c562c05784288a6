package com.calmevio.putianapp.basenew;

/**
 * The lifecycle steps a page implements: prepare, load or refresh, bind listeners, then release.
 */
public interface PageController {
	public void prepareView();


	public void loadData();

	public void refreshData();

	public void bindListeners();


	public void releaseResources();


	public boolean isInitialized();

}
