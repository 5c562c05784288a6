/*
 * Hosts a subclass-supplied render view inside a FrameLayout and drives a PLMediaPlayer on its
 * surface, also serving as the control target for an IMediaController. openVideo needs both a URI
 * and a surface, so whichever of setVideoURI or the surface-created callback happens second
 * actually creates the player, applies cached looping, wake and volume settings, registers the
 * internal handlers, sets the data source and surface, and starts async preparation. The handlers
 * update view state (video size, buffer percent, buffering indicator, cover) before forwarding
 * each event to the user's listener. The playerState field records what the caller asked for,
 * apart from the player's own state, so start, pause and seekTo issued before preparation are
 * honoured in onPrepared.
 */
package com.pili.pldroid.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.common.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

// VideoView的主要功能实现
abstract class BaseVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    /**
     * Stored in displayAspectRatio and returned by its getter; this class only triggers a relayout
     * of the render view when the value changes.
     */
    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int ASPECT_RATIO_4_3 = 4;

    /**
     * Current source; while null, openVideo returns without doing anything, and release sets it
     * back to null.
     */
    private Uri videoUri;

    /**
     * Filled from the player in the prepared and size-changed handlers; onSurfaceChanged compares
     * them with the surface size.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Last percent reported by the buffering handler; openVideo resets it to 0 for each new
     * source.
     */
    private int bufferPercent = 0;
    /**
     * The view's own record of the requested state, separate from mediaPlayer.getPlayerState();
     * start and pause set it even before the player is ready, so onPrepared can act on it.
     */
    private PlayerState playerState = PlayerState.IDLE;

    /**
     * Set by onSurfaceCreated; openVideo returns early while it is null.
     */
    protected Surface renderSurface;
    private IMediaController mediaController;
    private RenderView renderView;
    private View bufferingIndicator;
    /**
     * Shown when one URI replaces another and hidden when the video starts rendering; null means
     * no cover handling.
     */
    private View coverView = null;
    private int displayAspectRatio = ASPECT_RATIO_FIT_PARENT;
    /**
     * Milliseconds requested by seekTo while not in a playback state; 0 means nothing is pending,
     * so a request to seek to 0 before preparation is not replayed.
     */
    private long pendingSeekPosition = 0;

    /**
     * Created lazily in openVideo and set to null by release; every handler returns early while it
     * is null.
     */
    private PLMediaPlayer mediaPlayer;
    /**
     * Kept so onSurfaceCreated can reopen the source with the same HTTP headers.
     */
    private Map<String, String> headers;

    private AVOptions avOptions;

    /**
     * These cached settings are reapplied to each newly created player in openVideo; volumes of -1
     * mean unset, so the player keeps its default volume until setVolume is called.
     */
    private boolean looping = false;
    private int wakeMode = PowerManager.PARTIAL_WAKE_LOCK;
    private float leftVolume = -1, rightVolume = -1;
    private boolean reserved = false;

    protected boolean autoPlay = true;

    /**
     * Every constructor calls initView, so the subclass's getRenderView runs inside the superclass
     * constructor, before the subclass's own field initializers have run.
     */
    public BaseVideoView(Context context) {
        super(context);
        initView(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Must run before the render view is attached, because the registered callback is what later
     * supplies the surface that lets openVideo proceed.
     */
    protected void initView(Context context) {

        // 初始化View
        // 设置renderView
        // setRenderCallback
        // 直接通过FrameLayout addView
        // 初始化playerState
        renderView = getRenderView();

        // Surface creation, change and destruction reach this class only through this callback.
        renderView.setRenderCallback(renderCallback);

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // MATCH_PARENT in both directions with CENTER gravity gives the render view the whole
        // frame.
        renderView.getView().setLayoutParams(lp);

        // 将视图View 通过方法直接addView到 framelayout中
        addView(renderView.getView());
        // 设置当前VideoView可以聚集
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taking focus lets key events reach onKeyDown.
        requestFocus();
        playerState = PlayerState.IDLE;
    }

    /**
     * Child 0 is the render view, since initView adds it first; a relayout lets it pick up the new
     * ratio.
     */
    public void setDisplayAspectRatio(int aspectRatio) {
        this.displayAspectRatio = aspectRatio;
        View v = getChildAt(0);
        if (v != null) {
            v.requestLayout();
        }
    }

    public int getDisplayAspectRatio() {
        return this.displayAspectRatio;
    }

    //停止播放
    public void stopPlayback() {
        // Goes through release, which also clears the URI, so playing again needs a new
        // setVideoPath or setVideoURI.
        release();
    }

    //清除显示
    private void clearDisplay() {
        // The DESTROYED check keeps setDisplay from being called on a player that has already been
        // released.
        if (mediaPlayer != null && mediaPlayer.getPlayerState() != PlayerState.DESTROYED) {
            mediaPlayer.setDisplay(null);
        }
    }

    // 设置可选项
    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
    }

    //设置PATH
    /**
     * Sets video path.
     *
     * @param path the path of the video.
     */
    public void setVideoPath(String path) {
        // A null path clears the URI but leaves any existing player untouched.
        if (path != null) {
            setVideoURI(Uri.parse(path));
        } else {
            videoUri = null;
        }
    }

    /**
     * Sets video path with a map of headers
     * associated with that path
     * used by the media player for requests
     * over HTTP.
     */
    public void setVideoPath(String path, Map<String, String> headers) {
        if (path != null) {
            setVideoURI(Uri.parse(path), headers);
        } else {
            videoUri = null;
        }
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    /**
     * The cover is shown only when a previous URI existed, so the first video keeps the cover as
     * configured. The pending seek is cleared so an old position is not applied to the new source.
     * If the surface does not exist yet, openVideo returns and onSurfaceCreated opens the video
     * later with the stored headers. A null URI is stored and nothing else happens.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // 如果之前已有URI，切换到封面
        if (videoUri != null) {
            // 显示封面
            setCoverVisibility(true);
        }
        videoUri = uri;
        this.headers = headers;
        // 检查URI是否为空，如果是直接返回
        if (videoUri != null) {
            pendingSeekPosition = 0;
            // 打开视频
            openVideo(headers);
            requestLayout();
            invalidate();
        }
    }

    // 缓冲指示器，在加载和缓冲时可以设置指示器可见
    public void setBufferingIndicator(View v) {
        // Hides the old indicator so it cannot stay on screen after being replaced.
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
        bufferingIndicator = v;
    }

    public void setCoverView(View v) {
        this.coverView = v;
    }

    //媒体控制器
    public void setMediaController(IMediaController controller) {
        // The old controller is hidden first; binding the new one takes effect only when a player
        // exists, and otherwise openVideo binds it after prepareAsync.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    // 设置播放速度
    public boolean setPlaySpeed(int speed) {
        // Returns false when there is no player, as well as when the player refuses the speed.
        return mediaPlayer != null && mediaPlayer.setPlaySpeed(speed);
    }

    public boolean setPlaySpeed(float speed) {
        return mediaPlayer != null && mediaPlayer.setPlaySpeed(speed);
    }

    // 设置左右声道音量
    public void setVolume(float leftVolume, float rightVolume) {
        // Cached first so the volume survives player recreation, then applied to the current
        // player if there is one.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Returns -1 while no player exists.
     */
    public long getRtmpAudioTimestamp() {
        return mediaPlayer == null ? -1 : mediaPlayer.getRtmpAudioTimestamp();
    }

    public long getRtmpVideoTimestamp() {
        return mediaPlayer == null ? -1: mediaPlayer.getRtmpVideoTimestamp();
    }

    public void captureImage(long timestamp) {
        if (mediaPlayer != null) {
            mediaPlayer.captureImage(timestamp);
        }
    }

    public void setWakeMode(Context context, int mode) {
        // Cached so openVideo reapplies it to later players, always with the application context.
        wakeMode = mode;
        if (mediaPlayer != null) {
            mediaPlayer.setWakeMode(context.getApplicationContext(), mode);
        }
    }

    /**
     * Not cached: the setting applies only to the current player and is lost when openVideo
     * creates a new one.
     */
    public void setVideoArea(int x, int y, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setVideoArea(x, y, width, height);
        }
    }

    /**
     * Not cached, so a player created later by openVideo does not receive it.
     */
    public void setBufferingEnabled(boolean enabled) {
        if (mediaPlayer != null) {
            mediaPlayer.setBufferingEnabled(enabled);
        }
    }

    public BigInteger getHttpBufferSize() {
        return mediaPlayer != null ? mediaPlayer.getHttpBufferSize() : null;
    }

    /**
     * Affects only the current player; nothing is stored for players created later.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    public void setLooping(boolean loop) {
        looping = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
        }
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Binds only when both a player and a controller exist. The anchor is the parent when the
     * parent is a View and this view otherwise. The controller stays disabled until a playback
     * state is reached, and onPrepared then enables it.
     */
    protected void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    protected void openVideo(Map<String, String> headers) {
        // 检查URI是否为空
        // 检查surface是否为空
        // 缓冲百分比置为0
        // 请求音频焦点
        // 判断播放器是否为空或者已销毁
        // 设置是否循环播放 在播放结束时，是否重新从头播放该文件。
        // 设置唤醒模式
        // 设置播放器音量
        // 开始设置播放器的监听器，准备，大小，完成，错误，信息， buffering，seekcomplete
        // 视频帧
        // 音频帧
        // 图片
        // 设置数据源
        // 设置surface
        //准备
        //关联控制器
        if (videoUri == null || renderSurface == null) {
            // Called from both setVideoURI and onSurfaceCreated; only the later of the two gets
            // past this check.
            return;
        }

        bufferPercent = 0;

        // Requests permanent focus on the music stream without a focus listener; release abandons
        // it again.
        AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // An existing player is reused unless it has been destroyed. If the native library fails
        // to load, the constructor throws UnsatisfiedLinkError, and the method returns with no
        // usable player.
        if (mediaPlayer == null || mediaPlayer.getPlayerState() == PlayerState.DESTROYED) {
            try {
                mediaPlayer = new PLMediaPlayer(getContext(), avOptions);
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
                return;
            }
        }

        mediaPlayer.setLooping(looping);

        // wakeMode starts as PARTIAL_WAKE_LOCK, so it is applied unless setWakeMode stored -1.
        if (wakeMode != -1) {
            mediaPlayer.setWakeMode(getContext().getApplicationContext(), wakeMode);
        }

        // Volume is applied only when both channels were set through setVolume.
        if (leftVolume != -1 && rightVolume != -1) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }

        // The internal handlers are registered rather than the user's listeners, so view state is
        // updated before each event is forwarded.
        mediaPlayer.setOnPreparedListener(preparedHandler);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
        mediaPlayer.setOnCompletionListener(completionHandler);
        mediaPlayer.setOnErrorListener(errorHandler);
        mediaPlayer.setOnInfoListener(infoHandler);
        mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
        mediaPlayer.setOnVideoFrameListener(videoFrameHandler);
        mediaPlayer.setOnAudioFrameListener(audioFrameHandler);
        mediaPlayer.setOnImageCapturedListener(imageCapturedHandler);
        // The data source is set before the surface is attached and before prepareAsync;
        // preparation finishes later in preparedHandler.
        try {
            if (headers != null) {
                mediaPlayer.setDataSource(videoUri.toString(), headers);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }
            attachSurface(mediaPlayer, renderSurface);
            mediaPlayer.prepareAsync();
            attachMediaController();

        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(-1);
            }
            playerState = PlayerState.ERROR;
        }
    }

    /**
     * Stops and frees the player, clears the URI and gives up audio focus.
     */
    protected void release() {
        // 释放时检查播放器状态是否DESTROYED，如果不是
        // 状态设为DESTROYED
        // 清空URI
        // 停止并释放
        // 屏蔽媒体播放器，以帮助底层媒体框架减少其分配的资源量
        // 获得一个音频管理
        // 放弃音频焦点
        if (playerState == PlayerState.DESTROYED && mediaPlayer == null) {
            // Reached only when the state is DESTROYED and no player exists; when there is no
            // player but the state is something else, the method simply does nothing.
            Logger.w("PLBaseVideoView", "player destroyed, could not release");
            return;
        }

        if (mediaPlayer != null) {
            // Clearing videoUri here means a later onSurfaceCreated reaches openVideo but returns
            // early, instead of quietly reopening the old source.
            playerState = PlayerState.DESTROYED;
            videoUri = null;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            // Gives up the focus requested in openVideo.
            AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * After completion the player has already been stopped by completionHandler, so the source is
     * reopened through setVideoURI before start. Otherwise, when the player is not ready yet, only
     * playerState becomes PLAYING. For example, start() during PREPARING records PLAYING, and
     * onPrepared later calls start() again, which then reaches mediaPlayer.start().
     */
    @Override
    public void start() {
        // 如果播放已完成，则重新打开视频后播放
        // 否则在可播放状态下直接播放
        // 然后设置状态
        if (playerState == PlayerState.COMPLETED) {
            setVideoURI(videoUri);
            mediaPlayer.start();
            playerState = PlayerState.PLAYING;
        } else {
            // 检查播放状态
            if (isInPlaybackState()) {
                mediaPlayer.start();
            }
            playerState = PlayerState.PLAYING;
        }
    }

    /**
     * PAUSED is recorded even when the player is not ready, so onPrepared will not start playback
     * on its own.
     */
    @Override
    public void pause() {
        // 首先查询当前播放器是否处于playing状态
        // 暂停返回
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playerState = PlayerState.PAUSED;
    }

    @Override
    public long getDuration() {
        // Returns -1 for an unknown duration, while getCurrentPosition below returns 0 when not
        // ready.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * A seek before preparation is kept in pendingSeekPosition; onPrepared or onSurfaceChanged
     * replay it later.
     */
    @Override
    public void seekTo(long msec) {
        //重新定位，不可播放时记下位置待准备完成后再定位
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    // 缓冲百分比
    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * These three capabilities are reported as true unconditionally, whatever the source.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Reports the player's own state, not the playerState field, and IDLE when no player exists.
     */
    public PlayerState getPlayerState() {
        return mediaPlayer != null ? mediaPlayer.getPlayerState() : PlayerState.IDLE;
    }

    // 获取媒体元数据
    public HashMap<String, String> getMetadata() {
        return mediaPlayer != null ? mediaPlayer.getMetadata() : null;
    }

    public long getVideoBitrate() {
        return mediaPlayer != null ? mediaPlayer.getVideoBitrate() : 0;
    }

    public int getVideoFps() {
        return mediaPlayer != null ? mediaPlayer.getVideoFps() : 0;
    }

    public static void setDeviceID(Context context, String deviceID) {
        PLMediaPlayer.setDeviceID(context, deviceID);
    }

    public void setVideoEnabled(boolean enable) {
        if (mediaPlayer != null) {
            mediaPlayer.setVideoEnabled(enable);
        }
    }

    protected void setCoverVisibility(boolean visible) {
        if (coverView != null) {
            coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // 判断播放器是否处于可操作的播放状态
    private boolean isInPlaybackState() {
        boolean should = false;
        if (mediaPlayer != null) {
            PlayerState state = mediaPlayer.getPlayerState();
            if (state != PlayerState.DESTROYED &&
                    state != PlayerState.ERROR &&
                    state != PlayerState.IDLE &&
                    state != PlayerState.PREPARING) {
                should = true;
            }
        }
        return should;
    }

    // 设置监听器
    //  on info/error/prepare/complete/bufferupdate/seekcomplete/sizechanged/videoFrame/audioFrame/
    public void setOnInfoListener(PLOnInfoListener l) {
        this.infoListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) {
        this.bufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
        this.videoSizeChangedListener = l;
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener l) {
        this.videoFrameListener = l;
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener l) {
        this.audioFrameListener = l;
    }

    public void setOnImageCapturedListener(PLOnImageCapturedListener l) {
        this.imageCapturedListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed; the controller is toggled only while a
        // controller exists and playback is possible.
        if (isInPlaybackState() && mediaController != null) {
            toggleMediaControl();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            toggleMediaControl();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys never reach the controller logic and go straight to the
        // superclass.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
            // The headset hook and play/pause keys act as a toggle: pausing shows the controller
            // and resuming hides it.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                // Any other supported key toggles the controller, and the event still falls
                // through to the superclass.
                toggleMediaControl();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assumes mediaController is non-null; every caller checks this first.
     */
    protected void toggleMediaControl() {
        //如果控制器正在显示则关闭，否则显示控制器
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    private void attachSurface(PLMediaPlayer mediaPlayer, Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Called from the constructor through initView; the returned view must be ready to accept a
     * render callback at that point.
     */
    protected abstract RenderView getRenderView();

    /**
     * User-supplied listeners; the handlers below forward to them only when they are non-null.
     */
    private PLOnPreparedListener preparedListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnInfoListener infoListener;
    private PLOnBufferingUpdateListener bufferingUpdateListener;
    private PLOnSeekCompleteListener seekCompleteListener;
    private PLOnVideoFrameListener videoFrameListener;
    private PLOnAudioFrameListener audioFrameListener;
    private PLOnImageCapturedListener imageCapturedListener;

    /**
     * Runs when prepareAsync finishes: it caches the video size, notifies the user, enables the
     * controller, replays any pending seek, and resumes playback if start was requested earlier.
     */
    private PLOnPreparedListener preparedHandler = new PLOnPreparedListener() {
        // 播放准备完毕
        @Override
        public void onPrepared(int preparedTime) {
            // 获得视频宽高
            // 监听器不为空，通知准备完成
            // 如果控制器不为空，控制器使能
            // 如果seekPosition不为空，seek到pending位置
            // 如果是播放状态，播放

            if (mediaPlayer == null) {
                // Ignores events that arrive after release has set the player to null.
                return;
            }

            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();

            if (preparedListener != null) {
                preparedListener.onPrepared(preparedTime);
            }

            if (mediaController != null) {
                //enable控制器enable
                mediaController.setEnabled(true);
            }
            //seek到上一次位置
            if (pendingSeekPosition != 0) {
                // The player is now in a playback state, so seekTo goes straight to the player and
                // resets pendingSeekPosition to 0.
                seekTo(pendingSeekPosition);
            }
            //控制器状态
            if (playerState == PlayerState.PLAYING ) {
                // playerState is PLAYING only if start was called before preparation finished;
                // this call now reaches the player.
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        }
    };

    // 视频大小
    private PLOnVideoSizeChangedListener videoSizeHandler = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            //检查播放器是否为空，如不为空，通知监听器，设视频大小，请求重新布局
            if (mediaPlayer == null) {
                return;
            }
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
            // The size is read back from the player rather than taken from the arguments, and the
            // render view is resized only when both dimensions are non-zero.
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();

            if (videoWidth != 0 && videoHeight != 0) {
                renderView.setVideoSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    };

    // seek完成
    private PLOnSeekCompleteListener seekCompleteHandler = new PLOnSeekCompleteListener() {
        // seekcomplete 移动完成
        // 判断player不为空，seek到了完成
        @Override
        public void onSeekComplete() {
            if (mediaPlayer == null) {
                return;
            }
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        }
    };

    // 音视频信息
    private PLOnInfoListener infoHandler = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // 判断监听器是否为空，监听器on info
            // 开始缓冲时指示器可见
            // 缓冲结束、音频或视频开始渲染时指示器隐藏
            // 视频开始渲染时隐藏封面
            if (mediaPlayer == null) {
                return;
            }

            if (infoListener != null) {
                infoListener.onInfo(what, extra);
            }

            // Indicator visibility follows the player's buffering and render-start info codes;
            // other codes leave it unchanged.
            if (bufferingIndicator != null) {
                // 701: 开始缓冲
                if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_START) {
                    bufferingIndicator.setVisibility(View.VISIBLE);
                // 702: 缓冲结束，10002: 音频开始渲染，3: 视频开始渲染
                } else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_END
                        || what == 10002
                        || what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                    bufferingIndicator.setVisibility(View.GONE);
                }
            }

            // The cover is removed once the first video frame renders, not when preparation
            // finishes.
            if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                setCoverVisibility(false);
            }

        }
    };

    private PLOnBufferingUpdateListener bufferingHandler = new PLOnBufferingUpdateListener() {
        //缓存更新器
        @Override
        public void onBufferingUpdate(int percent) {
            if (mediaPlayer == null) {
                return;
            }
            // Stored so getBufferPercentage can report it to the controller.
            bufferPercent = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(percent);
            }
        }
    };

    // 视频播放完毕
    private PLOnCompletionListener completionHandler = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // 首先检测播放器是否为空
            // 控制器隐藏
            // 指示器隐藏
            // 停止
            // 播放状态为completed
            // 监听器完成
            if (mediaPlayer == null) {
                return;
            }
            if (mediaController != null) {
                mediaController.hide();
            }

            if (bufferingIndicator != null) {
                bufferingIndicator.setVisibility(View.GONE);
            }

            // The player is stopped and COMPLETED is recorded, so a later start() reopens the
            // source instead of resuming.
            mediaPlayer.stop();
            playerState = PlayerState.COMPLETED;

            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    // 监听错误
    private PLOnErrorListener errorHandler = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // 重连中则记录重连状态
            // 隐藏控制器
            // 隐藏指示器
            // 交给监听器处理
            if (mediaPlayer == null) {
                return false;
            }

            // Only the RECONNECTING state is copied from the player; other error states leave
            // playerState unchanged.
            if (mediaPlayer.getPlayerState() == PlayerState.RECONNECTING) {
                playerState = PlayerState.RECONNECTING;
            }

            if (mediaController != null) {
                mediaController.hide();
            }

            // For error code -3 the indicator keeps its current visibility. The result is true
            // when no listener is set, and otherwise it is whatever the listener returns.
            if (bufferingIndicator != null && errorCode != -3) {
                bufferingIndicator.setVisibility(View.GONE);
            }

            /* If an error handler has been supplied, use it and finish. */
            return errorListener == null || errorListener.onError(errorCode);
        }
    };

    // 视频帧数据
    private PLOnVideoFrameListener videoFrameHandler = new PLOnVideoFrameListener() {
        // 当前状态播放器不为空，监听器不为空
        @Override
        public void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts) {
            // Frame data is forwarded unchanged, and only while a player exists.
            if (mediaPlayer == null) {
                return;
            }

            if (videoFrameListener != null) {
                videoFrameListener.onVideoFrameAvailable(data, size, width, height, format, ts);
            }
        }
    };

    // 音频帧数据
    private PLOnAudioFrameListener audioFrameHandler = new PLOnAudioFrameListener() {
        @Override
        public void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int format, long ts) {
            if (mediaPlayer == null) {
                return;
            }

            if (audioFrameListener != null) {
                audioFrameListener.onAudioFrameAvailable(data, size, samplerate, channels, format, ts);
            }
        }
    };

    // 图像数据
    private PLOnImageCapturedListener imageCapturedHandler = new PLOnImageCapturedListener() {
        @Override
        public void onImageCaptured(byte[] data) {
            if (mediaPlayer == null) {
                return;
            }

            if (imageCapturedListener != null) {
                imageCapturedListener.onImageCaptured(data);
            }
        }
    };

    private RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {
        @Override
        public void onSurfaceCreated(Surface surface, int width, int height) {
            //创建surface
            //mediaplayer 不为空且播放器状态不为destroyed，attach surface
            //否则打开视频
            renderSurface = surface;

            // With no live player, this runs openVideo, which returns early if no URI is set; with
            // a live player, the new surface is attached to it.
            if (mediaPlayer == null || mediaPlayer.getPlayerState() == PlayerState.DESTROYED) {
                openVideo(headers);
            } else if (mediaPlayer.getPlayerState() != PlayerState.DESTROYED) {
                attachSurface(mediaPlayer, renderSurface);
            }
        }

        @Override
        public void onSurfaceChanged(Surface surface, int width, int height) {
            //播放器状态
            //是否是播放状态
            //视频大小是否与传进来大小一样
            //mediaplayer不为null且为播放状态且为同样的视频大小且在pending seek position位置重新定位
            boolean isPlaying = (playerState == PlayerState.PLAYING);
            // True when the surface matches the cached video size exactly, for example a 1280x720
            // video on a 1280x720 surface.
            boolean hasValidSize = (videoWidth == width && videoHeight == height);

            // Replays a deferred seek only while playback is requested, the sizes match and a
            // position is pending.
            if (mediaPlayer != null && isPlaying && hasValidSize && pendingSeekPosition != 0) {
                seekTo(pendingSeekPosition);
            }
        }

        @Override
        public void onSurfaceDestroyed(Surface surface) {
            //控制器 hide
            //清除屏幕
            if (mediaController != null) {
                mediaController.hide();
            }
            // Detaches the player from the surface that is going away.
            clearDisplay();
        }
    };

    /**
     * Contract a subclass's render view must meet: report surface lifecycle through the callback,
     * expose its View, and accept the video size.
     */
    protected interface RenderView {

        interface RenderCallback {

            /**
             * Called when the surface is ready for drawing.
             */
            void onSurfaceCreated(Surface surface, int width, int height);

            /**
             * Called when the format or size of the surface changed.
             */
            void onSurfaceChanged(Surface surface, int width, int height);

            /**
             * Called when the surface is be destroyed.
             */
            void onSurfaceDestroyed(Surface surface);
        }

        /**
         * Set the callback to be invoked when the render surface's state changed.
         */
        void setRenderCallback(RenderCallback callback);

        /**
         * Get the view of the render surface.
         */
        View getView();

        /**
         * Called by the size handler only with non-zero width and height.
         */
        void setVideoSize(int videoWidth, int videoHeight);

    }
}
