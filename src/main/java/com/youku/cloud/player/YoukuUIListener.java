/*
 * Two no-argument callbacks, one each for the full-screen and back buttons.
 */
package com.youku.cloud.player;

public interface YoukuUIListener {
	void onFullBtnClick();

	void onBackBtnClick();
}
