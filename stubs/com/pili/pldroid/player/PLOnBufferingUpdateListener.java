// Stand-in for PLDroidPlayer's PLOnBufferingUpdateListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
	void onBufferingUpdate(int percent);
}
