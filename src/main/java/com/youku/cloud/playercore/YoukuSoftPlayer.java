/*
 * Adapts the IMediaPlayer interface onto one UMediaPlayer, mostly by passing each call straight
 * through. The display is held back: setDisplay only stores the holder, and prepareAsync applies
 * it together with the music stream type and the keep-screen-on flag. So setDisplay must come
 * before prepareAsync, or prepareAsync does nothing. setDataSource chooses an entry of
 * UMediaPlayer.Versions from the device API level and passes the app's lib directory with it.
 * release clears both fields, so it must be the last call an instance receives.
 */
package com.youku.cloud.playercore;

import android.media.AudioManager;
import android.os.Build;
import android.view.SurfaceHolder;

import com.youku.uplayer.UMediaPlayer;

import java.io.IOException;

public class YoukuSoftPlayer implements IMediaPlayer {

    /**
     * Created once in the constructor, and every delegating method dereferences it; only release
     * sets it to null.
     */
    private UMediaPlayer uMediaPlayer;
    /**
     * Holder saved by setDisplay and handed to the player only inside prepareAsync.
     */
    private SurfaceHolder mHolder;

    public YoukuSoftPlayer() {
        uMediaPlayer = new UMediaPlayer();
    }

    @Override
    public void prepare() {
        // Any IOException is printed and swallowed, so a failed synchronous prepare returns to the
        // caller like a successful one.
        try {
            uMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            uMediaPlayer.setScreenOnWhilePlaying(true);
            uMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void prepareAsync() {
        // 软解时必须设置setDisplay才会进行prepareAsync
        if (uMediaPlayer != null && mHolder != null) {
            // The holder must be attached before prepareAsync starts, so this call comes first in
            // the sequence.
            uMediaPlayer.setDisplay(mHolder);
            uMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            uMediaPlayer.setScreenOnWhilePlaying(true);
            uMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void setDataSource(String path) {
        // Versions[0] is kept only when no branch matches, which means API levels below 8. For
        // example, API 23 selects index 11, any level above 23 selects index 12, and API 19 and 20
        // share index 8.
        int version = UMediaPlayer.Versions[0];
        if (Build.VERSION.SDK_INT > 23) {
            version = UMediaPlayer.Versions[12];
        } else if (Build.VERSION.SDK_INT == 23)	 {
            version = UMediaPlayer.Versions[11];
        } else if (Build.VERSION.SDK_INT == 22) {
            version = UMediaPlayer.Versions[10];
        } else if (Build.VERSION.SDK_INT == 21) {
            version = UMediaPlayer.Versions[9];
        } else if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
            version = UMediaPlayer.Versions[8];
        } else if (Build.VERSION.SDK_INT == 18) {
            version = UMediaPlayer.Versions[7];
        } else if(Build.VERSION.SDK_INT == 17) {
            version = UMediaPlayer.Versions[6];
        } else if(Build.VERSION.SDK_INT == 16) {
            version = UMediaPlayer.Versions[5];
        } else if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
            version = UMediaPlayer.Versions[4];
        } else if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12 || Build.VERSION.SDK_INT == 13) {
            version = UMediaPlayer.Versions[3];
        } else if (Build.VERSION.SDK_INT == 10 || Build.VERSION.SDK_INT == 9) {
            version = UMediaPlayer.Versions[2];
        } else if (Build.VERSION.SDK_INT == 8) {
            version = UMediaPlayer.Versions[1];
        }
        // True only on API levels above 23, the same cut-off that selects Versions[12].
        boolean is_support_unicode = Build.VERSION.SDK_INT <= 23 ? false:true;
        try {
            // The library directory is built from the package name; for package com.example.app it
            // is "/data/data/com.example.app/lib/". An IOException is printed, not rethrown.
            uMediaPlayer.setDataSource(path, "/data/data/" + PlayerCoreManager.getContext().getPackageName()
                    + "/lib/", false, version, is_support_unicode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVideoWidth() {
        return uMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return uMediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return uMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        // The long is narrowed to int, so positions above Integer.MAX_VALUE milliseconds (about
        // 24.8 days) do not survive the cast.
        uMediaPlayer.seekTo((int) msec);
    }

    @Override
    public int getCurrentPosition() {
        return uMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return uMediaPlayer.getDuration();
    }

    @Override
    public void setAudioStreamType(int mode) {
        uMediaPlayer.setAudioStreamType(mode);
    }

    @Override
    public boolean isSeeking() {
        return uMediaPlayer.isSeeking();
    }

    @Override
    public void enableVoice(int enable) {
        uMediaPlayer.enableVoice(enable);
    }

    @Override
    public void setHttpUserAgent(String ua) {
        // An IOException from the player is printed and swallowed, so the caller gets no sign that
        // the user agent was not applied.
        try {
            uMediaPlayer.setHttpUserAgent(ua);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoOrientation(int videoorientation) {
        uMediaPlayer.setVideoOrientation(videoorientation);

    }

    @Override
    public void skipCurPreAd() {
        uMediaPlayer.skipCurPreAd();
    }

    @Override
    public void changeVideoSize(int width, int height) {
        uMediaPlayer.changeVideoSize(width, height);
    }

    @Override
    public long getReadSize() {
        return uMediaPlayer.getReadSize();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The holder is only stored here; it reaches the player on the next prepareAsync.
        mHolder = holder;
    }

    @Override
    public void setDisplay2(SurfaceHolder holder) {
        // Unlike setDisplay, this attaches the holder to the player at once and does not store it
        // in mHolder.
        uMediaPlayer.setDisplay(holder);
    }

    @Override
    public void start() {
        uMediaPlayer.start();
    }

    @Override
    public void stop() {
        uMediaPlayer.stop();
    }

    @Override
    public void pause() {
        uMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        uMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void release() {
        // The player is released first and its listener is cleared next. Only then are the
        // references dropped, so no callback refers back after teardown.
        uMediaPlayer.release();
        uMediaPlayer.setPlayerListener(null);
        uMediaPlayer = null;
        mHolder = null;
    }

    @Override
    public void native_finalize() {
        // The null check makes this a no-op once release has run.
        if (uMediaPlayer != null) {
            uMediaPlayer.release();
            uMediaPlayer.setPlayerListener(null);
            // native_final is called only after release and after the listener has been detached.
            uMediaPlayer.native_final();
        }
    }

    @Override
    public void reset() {
        uMediaPlayer.reset();
    }

    @Override
    public void setPlayerListener(IPlayerListener playerListener) {
        uMediaPlayer.setPlayerListener(playerListener);
    }

}
