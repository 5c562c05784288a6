// Stand-in for PLDroidPlayer's PLOnSeekCompleteListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
	void onSeekComplete();
}
