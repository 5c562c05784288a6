// Stand-in for PLDroidPlayer's PLMediaPlayer (not served; its native QPlayer engine is not available):
// plays through Android's own android.media.MediaPlayer and reports the PLDroid player states and callbacks.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class PLMediaPlayer {
	private static String deviceId;

	private final Context context;
	private final MediaPlayer player = new MediaPlayer();
	private PlayerState state = PlayerState.IDLE;
	private boolean startWhenPrepared;
	private boolean sourceSet;

	private PLOnPreparedListener preparedListener;
	private PLOnVideoSizeChangedListener videoSizeChangedListener;
	private PLOnCompletionListener completionListener;
	private PLOnErrorListener errorListener;
	private PLOnInfoListener infoListener;
	private PLOnBufferingUpdateListener bufferingUpdateListener;
	private PLOnSeekCompleteListener seekCompleteListener;

	/**
	 * The options argument is ignored here. The SDK's player, by contrast, takes its settings from
	 * the AVOptions it is given.
	 */
	public PLMediaPlayer(Context context, AVOptions options) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final long created = System.currentTimeMillis();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				state = PlayerState.PREPARED;
				if (preparedListener != null) {
					// The time passed on counts from the construction of this object, not from
					// prepareAsync. It therefore also includes any wait before preparing, and it
					// keeps growing when a later source is set on the same player, unlike the
					// SDK's report of how long opening took.
					preparedListener.onPrepared((int) (System.currentTimeMillis() - created));
				}
				if (startWhenPrepared) {
					startWhenPrepared = false;
					start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (state == PlayerState.ERROR) {
					return;
				}
				state = PlayerState.COMPLETED;
				if (completionListener != null) {
					completionListener.onCompletion();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				state = PlayerState.ERROR;
				// The code handed on is Android's extra value, or the negated what value when
				// extra is 0, rather than one of the SDK's own error constants.
				return errorListener == null || errorListener.onError(extra != 0 ? extra : -what);
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_START) {
					state = PlayerState.BUFFERING;
				} else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_END && state == PlayerState.BUFFERING) {
					state = player.isPlaying() ? PlayerState.PLAYING : PlayerState.PAUSED;
				}
				if (infoListener != null) {
					infoListener.onInfo(what, extra);
				}
				return true;
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (videoSizeChangedListener != null) {
					videoSizeChangedListener.onVideoSizeChanged(width, height);
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (bufferingUpdateListener != null) {
					bufferingUpdateListener.onBufferingUpdate(percent);
				}
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekComplete();
				}
			}
		});
	}

	public static void setDeviceID(Context context, String id) {
		deviceId = id;
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public void setDataSource(String path) throws IOException {
		setDataSource(path, null);
	}

	public void setDataSource(String path, Map<String, String> headers) throws IOException {
		if (sourceSet) {
			player.reset();
		}
		state = PlayerState.IDLE;
		startWhenPrepared = false;
		player.setDataSource(context, Uri.parse(path), headers);
		sourceSet = true;
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public void prepareAsync() {
		state = PlayerState.PREPARING;
		player.prepareAsync();
	}

	public void start() {
		if (state == PlayerState.PREPARING) {
			startWhenPrepared = true;
			return;
		}
		if (state == PlayerState.IDLE || state == PlayerState.ERROR || state == PlayerState.DESTROYED) {
			return;
		}
		player.start();
		state = PlayerState.PLAYING;
	}

	public void pause() {
		startWhenPrepared = false;
		if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING) {
			player.pause();
			state = PlayerState.PAUSED;
		}
	}

	public void stop() {
		startWhenPrepared = false;
		if (state != PlayerState.IDLE && state != PlayerState.ERROR && state != PlayerState.DESTROYED
				&& state != PlayerState.PREPARING) {
			player.stop();
		}
		if (state != PlayerState.DESTROYED) {
			state = PlayerState.IDLE;
		}
	}

	public void release() {
		player.release();
		state = PlayerState.DESTROYED;
	}

	public boolean isPlaying() {
		return state != PlayerState.DESTROYED && player.isPlaying();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	/** speed packs numerator and denominator as 0xNNNNDDDD, e.g. 0x00010002 is half speed. */
	public boolean setPlaySpeed(int speed) {
		int den = speed & 0xFFFF;
		return den != 0 && setPlaySpeed((speed >>> 16) / (float) den);
	}

	public boolean setPlaySpeed(float speed) {
		if (Build.VERSION.SDK_INT < 23 || speed <= 0) {
			return false;
		}
		try {
			player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Android's player gives no RTMP timestamps: -1 as for a stream that is not RTMP. */
	public long getRtmpAudioTimestamp() {
		return -1;
	}

	public long getRtmpVideoTimestamp() {
		return -1;
	}

	/** Frame capture needs the native engine; no image is delivered. */
	public void captureImage(long timestamp) {
	}

	public void setVideoArea(int x, int y, int width, int height) {
	}

	public void setBufferingEnabled(boolean enabled) {
	}

	/**
	 * This is always zero in this stub, unlike the SDK, which reports how much HTTP data it has
	 * buffered.
	 */
	public BigInteger getHttpBufferSize() {
		return BigInteger.ZERO;
	}

	public HashMap<String, String> getMetadata() {
		HashMap<String, String> meta = new HashMap<>();
		if (state != PlayerState.IDLE && state != PlayerState.PREPARING && state != PlayerState.DESTROYED) {
			meta.put("width", String.valueOf(player.getVideoWidth()));
			meta.put("height", String.valueOf(player.getVideoHeight()));
			meta.put("duration", String.valueOf(player.getDuration()));
		}
		return meta;
	}

	/**
	 * This is always 0 in this stub, while the SDK reports the stream's video bitrate.
	 */
	public long getVideoBitrate() {
		return 0;
	}

	/**
	 * This is always 0 in this stub, while the SDK reports the video's frame rate.
	 */
	public int getVideoFps() {
		return 0;
	}

	public void setVideoEnabled(boolean enabled) {
	}

	public void setOnPreparedListener(PLOnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
		videoSizeChangedListener = l;
	}

	public void setOnCompletionListener(PLOnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(PLOnErrorListener l) {
		errorListener = l;
	}

	public void setOnInfoListener(PLOnInfoListener l) {
		infoListener = l;
	}

	public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) {
		bufferingUpdateListener = l;
	}

	public void setOnSeekCompleteListener(PLOnSeekCompleteListener l) {
		seekCompleteListener = l;
	}

	/** Raw frames need the native engine; none are delivered. */
	public void setOnVideoFrameListener(PLOnVideoFrameListener l) {
	}

	public void setOnAudioFrameListener(PLOnAudioFrameListener l) {
	}

	public void setOnImageCapturedListener(PLOnImageCapturedListener l) {
	}
}
