package com.calmevio.putianapp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A pager fragment told when it becomes visible or hidden. Subclasses set {@link #viewBuilt}
 * once their view exists and load their data from {@link #onVisibilityChanged(boolean, boolean)}.
 */
public abstract class BaseLazySspFragment extends BaseFragment {

	protected FragmentActivity activity;
	/** Set by the subclass when its view has been built. */
	protected boolean viewBuilt;
	/** Set by the subclass from onVisibilityChanged: the page is the one shown. */
	protected boolean pageVisible;
	/** Set by the subclass once its first load has run, so it is not repeated. */
	protected boolean firstLoadDone;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A pager may have marked this page visible before its view existed.
		if (getUserVisibleHint()) {
			onVisibilityChanged(true, false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isAdded()) {
			onVisibilityChanged(isVisibleToUser, true);
		}
	}

	/**
	 * @param visible       whether the page is now visible to the user
	 * @param fromViewPager true when the pager changed the page, false when the view was just created
	 */
	public void onVisibilityChanged(boolean visible, boolean fromViewPager) {
	}
}
