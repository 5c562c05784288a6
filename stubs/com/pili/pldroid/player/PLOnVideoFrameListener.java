// Stand-in for PLDroidPlayer's PLOnVideoFrameListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnVideoFrameListener {
	void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts);
}
