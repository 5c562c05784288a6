package com.calmevio.putianapp.base;

import android.os.Bundle;

/**
 * A fragment whose data is loaded once, the first time it is both created and visible to the
 * user; {@link #onLazyLoad()} is that moment.
 */
public abstract class BaseLazyFragment extends BaseFragment {

	private boolean viewReady;
	private boolean lazyLoaded;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Marked here because setUserVisibleHint can arrive before the view exists; whichever of
		// the two comes last triggers the load.
		viewReady = true;
		lazyLoadIfNeeded();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		lazyLoadIfNeeded();
	}

	private void lazyLoadIfNeeded() {
		if (viewReady && !lazyLoaded && getUserVisibleHint()) {
			// Set before calling onLazyLoad and never reset, so each instance loads only once.
			lazyLoaded = true;
			onLazyLoad();
		}
	}

	public abstract void onLazyLoad();
}
