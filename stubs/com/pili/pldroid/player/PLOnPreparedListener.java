// Stand-in for PLDroidPlayer's PLOnPreparedListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
	void onPrepared(int preparedTime);
}
