// Stand-in for PLDroidPlayer's PLOnAudioFrameListener (not served): the callback the tree's BaseVideoView and the app use.
package com.pili.pldroid.player;

public interface PLOnAudioFrameListener {
	void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int format, long ts);
}
