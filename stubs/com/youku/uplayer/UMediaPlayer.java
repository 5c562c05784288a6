// Stand-in for the Youku soft player engine (com.youku.uplayer.UMediaPlayer, a native decoder that
// can't be had). It decodes nothing: it keeps the player's state (source, prepared, playing, position)
// so the calling code runs, and tells the listener it is prepared and has seeked.
package com.youku.uplayer;

import android.view.SurfaceHolder;

import com.youku.cloud.playercore.IPlayerListener;

import java.io.IOException;

public class UMediaPlayer {
    /** Engine builds by Android level, indexed as YoukuSoftPlayer.setDataSource picks them. */
    public static final int[] Versions = { 0, 8, 9, 11, 14, 16, 17, 18, 19, 21, 22, 23, 24 };

    private IPlayerListener listener;
    private SurfaceHolder holder;
    private String dataSource;
    private String userAgent;
    private boolean prepared;
    private boolean playing;
    private int position;
    private int videoOrientation;
    private int width;
    private int height;

    public void setPlayerListener(IPlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path, String libPath, boolean hardware, int version, boolean unicode) throws IOException {
        if (path == null) {
            throw new IOException("no data source");
        }
        dataSource = path;
        prepared = false;
        playing = false;
        position = 0;
    }

    public void setHttpUserAgent(String ua) throws IOException {
        userAgent = ua;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void setAudioStreamType(int type) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (holder != null) {
            holder.setKeepScreenOn(screenOn && playing);
        }
    }

    public void prepare() throws IOException {
        if (dataSource == null) {
            throw new IOException("no data source");
        }
        prepared = true;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            if (listener != null) {
                listener.onError(1, 0);
            }
            return;
        }
        prepared = true;
        if (listener != null) {
            listener.OnPrepared();
        }
    }

    public void start() {
        if (prepared) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
    }

    public void reset() {
        dataSource = null;
        prepared = false;
        playing = false;
        position = 0;
    }

    public void release() {
        reset();
        holder = null;
    }

    public void native_final() {
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeeking() {
        return false;
    }

    public void seekTo(int msec) {
        position = Math.max(0, msec);
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    public int getCurrentPosition() {
        return position;
    }

    /** Nothing is decoded, so the length is unknown: 0. */
    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public void changeVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoOrientation(int orientation) {
        videoOrientation = orientation;
    }

    public void enableVoice(int enable) {
    }

    public void skipCurPreAd() {
    }

    /** Bytes read from the source: none. */
    public long getReadSize() {
        return 0;
    }
}
