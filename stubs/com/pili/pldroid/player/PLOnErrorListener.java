// Stand-in for PLDroidPlayer's PLOnErrorListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
	boolean onError(int errorCode);
}
