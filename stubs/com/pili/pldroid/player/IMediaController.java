// Stand-in for PLDroidPlayer's IMediaController (not served): what BaseVideoView asks of a controller, and
// what it offers one.
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {
	void setMediaPlayer(MediaPlayerControl player);

	void show();

	void hide();

	boolean isShowing();

	void setEnabled(boolean enabled);

	void setAnchorView(View view);

	interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}
}
