/*
 * Declares the player controls that MediaPlayerProxy implements by forwarding each call to a
 * wrapped player. The controls cover data source, preparation, start, pause, stop, seeking, size
 * and position queries, display binding, and teardown through release, reset and native_finalize.
 * The interface sets no call order; implementations decide it.
 */
package com.youku.cloud.playercore;

import android.view.SurfaceHolder;

public interface IMediaPlayer {
    
    public void prepare();
    
    public void prepareAsync();

    public void setDataSource(String path);

    public int getVideoWidth();

    public int getVideoHeight();

    public boolean isPlaying();

    public void seekTo(long msec);

    public int getCurrentPosition();

    public long getDuration();

    public void setAudioStreamType(int type);

    public boolean isSeeking();

    public void enableVoice(int iFlag);

    public void setHttpUserAgent(String sAgent);

    public void setVideoOrientation(int value);

    public void skipCurPreAd();

    public void changeVideoSize(int videoWidth, int videoHeight);

    public long getReadSize();

    public void setDisplay(SurfaceHolder sh);

    public void setDisplay2(SurfaceHolder sh);

    public void start();

    public void stop();

    public void pause();

    public void setScreenOnWhilePlaying(boolean screenOn);

    public void release();

    public void native_finalize();

    public void reset();
    
    /**
     * The proxy passes this listener on unchanged, so events come from the wrapped player.
     */
    public void setPlayerListener(IPlayerListener listener); 


}
