package com.calmevio.putianapp.photoview;

/** Told by a PageIndicator which picture the pager now shows. */
public interface ImagePagerListener {
	void onPageSelected(int position);
}
