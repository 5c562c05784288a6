/*
 * Implements IMediaPlayer by passing every method, with its arguments unchanged, to one
 * YoukuSoftPlayer created along with the proxy. It keeps no state of its own and adds no checks,
 * so call order, threading and error behaviour are those of the wrapped player. Callers depend
 * only on the IMediaPlayer interface while the concrete player sits in a single field.
 */
package com.youku.cloud.playercore;

import android.view.SurfaceHolder;

public class MediaPlayerProxy implements IMediaPlayer {
    /**
     * Set at construction and never reassigned, so every call, including setPlayerListener and
     * release, reaches the same instance; it remains the target of calls made after release.
     */
    private IMediaPlayer iMediaPlayer = new YoukuSoftPlayer();

    @Override
    public void prepare() {
        iMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        iMediaPlayer.prepareAsync();
    }

    @Override
    public void setDataSource(String path) {
        iMediaPlayer.setDataSource(path);
    }

    @Override
    public int getVideoWidth() {
        return iMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return iMediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return iMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        iMediaPlayer.seekTo(msec);;
    }

    @Override
    public int getCurrentPosition() {
        return iMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return iMediaPlayer.getDuration();
    }

    @Override
    public void setAudioStreamType(int type) {
        iMediaPlayer.setAudioStreamType(type);
    }

    @Override
    public boolean isSeeking() {
        return iMediaPlayer.isSeeking();
    }

    @Override
    public void enableVoice(int iFlag) {
        iMediaPlayer.enableVoice(iFlag);
    }

    @Override
    public void setHttpUserAgent(String sAgent) {
        iMediaPlayer.setHttpUserAgent(sAgent);
    }

    @Override
    public void setVideoOrientation(int value) {
        iMediaPlayer.setVideoOrientation(value);
    }

    @Override
    public void skipCurPreAd() {
        iMediaPlayer.skipCurPreAd();
    }

    @Override
    public void changeVideoSize(int videoWidth, int videoHeight) {
        iMediaPlayer.changeVideoSize(videoWidth, videoHeight);
    }

    @Override
    public long getReadSize() {
        return iMediaPlayer.getReadSize();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        iMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDisplay2(SurfaceHolder sh) {
        iMediaPlayer.setDisplay2(sh);
    }

    @Override
    public void start() {
        iMediaPlayer.start();
    }

    @Override
    public void stop() {
        iMediaPlayer.stop();
    }

    @Override
    public void pause() {
        iMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        iMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void release() {
        iMediaPlayer.release();
    }

    @Override
    public void native_finalize() {
        // native_finalize is forwarded separately from release; the proxy never calls one from the
        // other, so a caller wanting both must call both.
        iMediaPlayer.native_finalize();
    }

    @Override
    public void reset() {
        iMediaPlayer.reset();
    }

    @Override
    public void setPlayerListener(IPlayerListener listener) {
        // The listener is handed on as is; callbacks arrive from the wrapped player, not from the
        // proxy.
        iMediaPlayer.setPlayerListener(listener);
    }

}
