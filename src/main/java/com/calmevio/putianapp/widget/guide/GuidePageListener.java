package com.calmevio.putianapp.widget.guide;

/** Told by MyScrollLayout which page it has settled on. */
public interface GuidePageListener {
	/**
	 * Called only when the page number changes. Pages are counted from 0.
	 */
	void onPageChanged(int page);
}
