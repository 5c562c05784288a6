package com.calmevio.putianapp.util;

/**
 * An object that PeriodicRefreshThread calls every 3 seconds (e.g. to move a banner on).
 */
public interface AutoPlayable {

	/**
	 * Called every 3 seconds by PeriodicRefreshThread.
	 */
	void autoPlay();
}
