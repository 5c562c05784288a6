package com.calmevio.putianapp.basenew;

/**
 * The calls a page gets from its host: shown or hidden, the host's resume, pause and destroy, and back.
 */
public interface PageController {
	public void onPageHidden();


	public void onPageShown();

	public void onHostPause();

	public void onHostResume();


	public void onHostDestroy();


	public boolean onHostBackPressed();

}
