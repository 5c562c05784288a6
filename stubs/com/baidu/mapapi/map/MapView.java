// Stand-in for the Baidu map SDK's MapView (not served): a plain FrameLayout that holds the BaiduMap's
// marker and info window views; no tiles are drawn or fetched.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * onResume and onPause do nothing here; the SDK resumes and pauses map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.hideInfoWindow();
		removeAllViews();
	}
}
