package com.calmevio.putianapp.callback;

/**
 * Implemented by a tab page that reacts when its tab button is tapped again while already
 * selected (MainActivity.onTabChanged calls call()).
 */
public interface Callback {
	void call();
}
