// Stand-in for PLDroidPlayer's PLOnImageCapturedListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnImageCapturedListener {
	void onImageCaptured(byte[] data);
}
