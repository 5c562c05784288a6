// Stand-in for PLDroidPlayer's PLOnVideoSizeChangedListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
	void onVideoSizeChanged(int width, int height);
}
