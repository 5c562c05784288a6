// Stand-in for PLDroidPlayer's PLOnInfoListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
	int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	void onInfo(int what, int extra);
}
