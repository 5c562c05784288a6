package com.calmevio.putianapp.basenew;

/**
 * A list page that its pager drives as a {@link PageController} and that also loads more on demand.
 */
public interface FragmentCallbacks extends PageController {

	/** A list page has nothing to do when another page takes over. */
	@Override
	default void onPageHidden() {
	}

	public void loadMoreData();
}
