// Stand-in for PLDroidPlayer's PLOnCompletionListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
	void onCompletion();
}
