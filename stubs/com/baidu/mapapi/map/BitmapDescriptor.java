// Stand-in for the Baidu map SDK's BitmapDescriptor (not served): a marker picture, kept as a drawable id.
package com.baidu.mapapi.map;

/**
 * recycle only clears the id here; the SDK frees the bitmap.
 */
public class BitmapDescriptor {
	int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public void recycle() {
		resId = 0;
	}
}
