// Stand-in for PLDroidPlayer's PlayerState (not served).
package com.pili.pldroid.player;

public enum PlayerState {
	IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, BUFFERING, RECONNECTING, ERROR, DESTROYED, PLAYING_CACHE
}
