/*
 * Wraps a native player engine in an Android-facing API. Public calls set options and drive open,
 * play, pause, seek and stop through the long handle from nativeInit, and native code reports back
 * through three static callbacks that resolve a weak reference to the player. Event callbacks
 * update the shared state field and the counters, then reach user listeners posted to the main
 * looper, while frame and image data go to their listeners directly. Calls made during a prepare,
 * or while queued calls are being replayed, are stored as PendingTask entries and replayed in
 * order when onPrepared runs; open failures can re-enter prepareAsync from the same path. The
 * inner AudioOutput plays decoded PCM through an AudioTrack opened once native code reports the
 * audio format.
 */
package com.qiniu.qplayer.mediaEngine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pili.pldroid.player.AVOptions;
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
import com.pili.pldroid.player.common.Util;
import com.pili.pldroid.player.common.a;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pili QPlayer 播放器 SDK。内含 AudioOutput，用于播放视频流的音频。
 */
public class MediaPlayer {

    static {
        // Runs when the class is loaded, before the constructor reaches nativeInit, so that every
        // native method below is bound. A native call made without the library loaded throws
        // UnsatisfiedLinkError.
        System.loadLibrary("QPlayer");
    }

    private String dataSource;
    /**
     * Stays 0 until init stores the value from nativeInit. Every native call receives it as its
     * first argument, and setPlaySpeed refuses to act while it is still 0.
     */
    private long nativeHandle = 0;

    private boolean fastOpen = false;
    private boolean hardwareDecode = false;
    private boolean looping;

    /**
     * Baseline for timing. prepareAsync and seekTo reset it; onPrepared and the first-frame events
     * report now minus this value in milliseconds.
     */
    private long startTimeMillis = -1;
    private int videoWidth;
    private int videoHeight;

    /**
     * Starts as DESTROYED so that no call works before init sets IDLE, and release sets it back to
     * DESTROYED. Public calls and native events both change it, and shouldQueue and seekTo read it
     * to decide whether to defer.
     */
    private PlayerState state = PlayerState.DESTROYED;
    /**
     * Set when native code reports that buffering starts, and used to report the stall length when
     * buffering ends.
     */
    private long bufferingStartMillis = -1;
    /**
     * Comes from the "live-streaming" option and is cleared again by setDataSource. When it is
     * true, setPlaySpeed refuses to act and pause sets resumeAfterLive, which start consumes once.
     */
    private boolean liveStreaming = false;
    private boolean resumeAfterLive = false;
    /**
     * -1 means no volume was set. Otherwise it holds the volume times 100, and onPrepared sends it
     * again after each open.
     */
    private int volume = -1;
    /**
     * -1 means the "accurate-seek" option was absent. Any other value is sent to native code in
     * every onPrepared.
     */
    private int accurateSeekMode = -1;
    /**
     * openRetryTimes is the configured total. remainingRetries counts down in runNextTask on each
     * retried open and is refilled from openRetryTimes by onPrepared.
     */
    private int openRetryTimes = 0;
    private int remainingRetries = 0; // 剩余重试次数
    /**
     * Updated only by the video size event, and only when both dimensions are positive. The
     * getDecoded* and getVideo* getters return these values.
     */
    private int decodedWidth = 0;
    private int decodedHeight = 0;
    /**
     * These fields and the frame rates below cache the latest values from their native events so
     * the getters can return them without a native call.
     */
    private int audioBitrate = 0;
    private int videoBitrate = 0;

    private int audioFrameRate = 0;
    private int videoFrameRate = 0;
    /**
     * Rebuilt from two ints by the session event, and stays 0 until that event arrives.
     */
    private BigInteger sessionId = new BigInteger("0");

    /**
     * These four flags are rewritten by every setAVOptions call. prepareAsync reads them after a
     * successful nativeOpen to send the external-render parameters.
     */
    private boolean videoDataCallback = false; // 是否进行视频数据回调
    private boolean audioDataCallback = false; // 是否进行音频数据回调
    private boolean videoRenderExternal = false; // 外部渲染（视频）
    private boolean audioRenderExternal = false; // 外部渲染（音频）

    /**
     * Each flag makes its first-frame info fire once per prepareAsync, since only prepareAsync
     * clears them; a seek does not re-arm them.
     */
    private boolean firstVideoFrameReported = false;
    private boolean firstAudioFrameReported = false;
    /**
     * False from the moment a seek is issued until seek-complete, a seek error (-4) or stop. While
     * it is false, seekTo only posts info 565.
     */
    private boolean seekAllowed = true;
    /**
     * Set when an open error carries the reconnect code. runNextTask(true) retries the open only
     * while this is true and retries remain.
     */
    private boolean reconnecting = false;
    private String lastNetworkInfo = null; // 当前网络信息，无网络时为 null

    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnBufferingUpdateListener bufferingUpdateListener;
    private PLOnSeekCompleteListener seekCompleteListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;
    private PLOnAudioFrameListener audioFrameListener;
    private PLOnVideoFrameListener videoFrameListener;
    private PLOnImageCapturedListener imageCapturedListener;
    private JSONObject metadata;
    /**
     * Created in init and closed and nulled in release. audioDataFromNative and the audio-format
     * event use it without a null check.
     */
    private AudioOutput audioOutput;
    /**
     * Null until setWakeMode. start acquires it; pause, stop and release release it if it is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    private Context appContext;
    /**
     * Calls deferred by shouldQueue, or by seekTo during PREPARING, in the order they were made.
     * runNextTask polls them, and release clears them.
     */
    private Queue<PendingTask> taskQueue;
    /**
     * The task being replayed. shouldQueue matches its name once, so the replayed call runs
     * directly instead of being queued again.
     */
    private PendingTask currentTask;
    /**
     * True while runNextTask is replaying the queue, and also after it stops at a replayed
     * prepareAsync. While it is true, new calls are queued even outside PREPARING.
     */
    private boolean taskRunning = false;

    /**
     * Registered in the constructor and unregistered in release, where the field is nulled so that
     * a second unregister cannot happen.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                String networkInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
                // Acts only when the extra info is non-null and differs from the last value seen.
                // Repeated broadcasts for the same network, or broadcasts with no extra info,
                // therefore do not push network details or signal native code again.
                if (networkInfo != null && !networkInfo.equals(lastNetworkInfo)) {
                    a.a("QPlayer", "onNetworkChanged !");
                    reportNetworkInfo();
                    setParam(536870912, 0);
                }
                // Updated even when the new value is null, so a loss of network followed by
                // reconnection to the same network still counts as a change.
                lastNetworkInfo = networkInfo;
            }
        }
    };

    /**
     * 支持的媒体数据格式
     */
    private static final class DataFormat {
        /**
         * Values compared with the type argument of videoDataFromNative: PICTURE_DATA sends data
         * to the image listener, and RAW_DATA and RGBA_DATA choose the format passed to the frame
         * listener.
         */
        private static final int RAW_DATA = 0;
        private static final int PICTURE_DATA = 16;
        private static final int RGBA_DATA = 32;
    }

    @SuppressWarnings("unused")
    private class AudioOutput {
        private MediaPlayer owner;
        /**
         * Null until open succeeds and again after closeAudioOutput. write and audioDataFromNative
         * skip playback while it is null.
         */
        private AudioTrack track;
        private int latencyMs = 0;

        AudioOutput(Context context, MediaPlayer owner) {
            this.owner = owner;
            this.track = null;
            //蓝牙处理
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // latencyMs becomes 250 only if Bluetooth A2DP output is on when the player is built;
            // otherwise it stays 0.
            if (null != am && am.isBluetoothA2dpOn()) {
                this.latencyMs = 250;
            }
        }

        /**
         * Returns 0 on success and -1 when the platform rejects the format. The previous track is
         * always closed first, so at most one AudioTrack exists; on -1 the track stays null.
         */
        int open(int sampleRate, int channelCount) {
            closeAudioOutput();
            int result = 0;
            // A count of 1 selects mono and any other count selects stereo, but the duration sum
            // below still uses the raw count.
            int channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // Doubles the platform minimum and raises it to 8192 bytes if needed. For example, a
            // minimum of 3528 becomes 7056 and is then raised to 8192.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                return -1;
            }
            bufferSize *= 2; // Double size
            int minBufferSize = 8192;
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
            }

            // Use 3 audio output stream by default
            this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            //bufferDurationInMs 以毫秒为单位，表示 SDK buffer 的时长
            int audioBufferSizeMs = bufferSize * 1000 / (sampleRate * channelCount * 2);
            // Sets the sign bit of the millisecond value before sending it. For example, 8192
            // bytes at 44100 Hz stereo 16-bit gives 8192000 / 176400 = 46 ms, and 46 with the top
            // bit set is what native code receives.
            audioBufferSizeMs |= 0x80000000;
            owner.setParam(285212704, audioBufferSizeMs);
            // Playback starts here, so later write calls feed audio straight into a running
            // stream.
            this.track.play();
            return result;
        }

        /**
         * Writes nothing when the size is zero or negative or no track is open. The long size is
         * cast to int for AudioTrack.write.
         */
        void write(byte[] audioData, long sizeInBytes) {
            if (track != null) {
                if (sizeInBytes > 0) {
                    track.write(audioData, 0, (int) sizeInBytes);
                }
            }
        }

        /**
         * Stops, releases and forgets the track. Calling it again with no track does nothing.
         */
        void closeAudioOutput() {
            if (track != null) {
                track.stop();
                track.release();
                track = null;
            }
        }

        AudioTrack getTrack() {
            return track;
        }
    }

    /**
     * 需要异步执行的任务。
     */
    private class PendingTask {
        /**
         * Re-invokes the original public method with the captured arguments.
         */
        private Runnable task;
        /**
         * Must equal the string that the re-invoked method passes to shouldQueue, because that
         * match lets the replayed call run instead of queueing itself again.
         */
        private String name;
        /**
         * Set by shouldQueue on the first match, so only the first call with this name during the
         * replay bypasses the queue.
         */
        private boolean done = false; // 任务是否已开始执行

        PendingTask(Runnable task, String name) {
            this.task = task;
            this.name = name;
        }
    }

    /**
     * 构造函数。
     *
     * @param context    Android 应用上下文（Context）
     * @param avOptions 播放选项。详见 {@link com.pili.pldroid.player.AVOptions}
     */
    public MediaPlayer(Context context, AVOptions avOptions) {
        // The decode mode must be read before init, because init passes the hardware flag to
        // nativeInit. Mode 1 or 2 enables hardware decoding, and any other value leaves it off.
        if (avOptions != null && avOptions.containsKey("mediacodec")) {
            int mode = avOptions.getInteger("mediacodec");
            if (mode == 2 || mode == 1)
                this.hardwareDecode = true;
            a.a("QPlayer", "setAVOptions Hardware Decode: " + this.hardwareDecode);
        }
        // init comes before setAVOptions because the options are sent through nativeHandle, which
        // init creates.
        init(context);
        setAVOptions(avOptions);
        // The receiver field is non-null for a new instance, so this registration always happens
        // in the constructor.
        if (networkReceiver != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(networkReceiver, filter);
        }
        // The queue is created last. If a public queuing call ran before this line, the add would
        // fail on a null queue.
        taskQueue = new ArrayDeque<>();
    }

    /**
     * 释放播放器 AVPlayer 实例资源。一旦调用将无法继续，需要重新初始化实例。
     */
    public void release() {
        // A second release only posts -2008 to the error listener.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }
        a.a("QPlayer", "release + State: " + state);
        // Teardown runs under the same lock as the queued public calls, so no replay or queued
        // call can interleave with it.
        synchronized (this) {
            if (appContext != null && networkReceiver != null) {
                appContext.unregisterReceiver(networkReceiver);
                networkReceiver = null;
                appContext = null;
            }
            // The handle is passed to nativeUninit but the field is not reset, so later native
            // calls still receive the old value.
            nativeUninit(nativeHandle);
            if (audioOutput != null) {
                audioOutput.closeAudioOutput();
                audioOutput = null;
            }
            // Pending calls are dropped rather than run, and the replay flags are cleared so that
            // nothing resumes.
            taskQueue.clear();
            currentTask = null;
            taskRunning = false;
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            state = PlayerState.DESTROYED;
        }
        // Listeners are cleared outside the lock. Main-looper runnables already posted check for
        // null, so they do nothing once these fields are cleared.
        if (preparedListener != null) preparedListener = null;
        if (infoListener != null) infoListener = null;
        if (completionListener != null) completionListener = null;
        if (errorListener != null) errorListener = null;
        if (bufferingUpdateListener != null) bufferingUpdateListener = null;
        if (videoSizeChangedListener != null) videoSizeChangedListener = null;
        if (seekCompleteListener != null) seekCompleteListener = null;
        if (videoFrameListener != null) videoFrameListener = null;
        if (audioFrameListener != null) audioFrameListener = null;
        if (imageCapturedListener != null) imageCapturedListener = null;
        a.a("QPlayer", "release -");
    }

    /**
     * 设置视频流的地址。需要在 {@link #prepareAsync()} 之前调用该方法。
     *
     * @param path    视频流地址
     * @param headers 播放流时的自定义 headers
     */
    public synchronized void setDataSource(String path, final Map<String, String> headers) {
        // The path is stored only on the Java side; native code receives it when prepareAsync
        // calls nativeOpen.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        // During a prepare or a replay, the call is stored and performed later with the same path
        // and headers.
        if (shouldQueue("setDataSource")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setDataSource(path, headers);
                }
            };
            taskQueue.add(new PendingTask(task, "setDataSource"));
            a.a("QPlayer", "setDataSource *");
        } else {
            // Joins the headers as HTTP header lines. For example, {"Referer": "x", "UA": "y"}
            // becomes "Referer: x\r\nUA: y\r\n" in map iteration order; a null map sends nothing.
            if (headers != null) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
                }
                setParamString(285213189, builder.toString());
            }
            // Clears the live flag that may have come from AVOptions, so after a new source, pause
            // and start skip the live resume step unless the options are applied again.
            this.liveStreaming = false;
            this.dataSource = path;
            a.a("QPlayer", "setDataSource: " + dataSource + " State: " + state);
        }
    }

    /**
     * 设置视频输出的 {@link android.view.Surface}。
     *
     * @param surface {@link android.view.SurfaceView} 或 {@link android.view.TextureView} 的 Surface
     */
    public synchronized void setSurface(final Surface surface) {
        // The surface goes straight to native code unless the call is deferred; null is passed
        // through as well.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        if (shouldQueue("setSurface")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setSurface(surface);
                }
            };
            taskQueue.add(new PendingTask(task, "setSurface"));
            a.a("QPlayer", "setSurface *");
        } else {
            a.a("QPlayer", "setSurface + State: " + state);
            nativeSetView(nativeHandle, surface);
            a.a("QPlayer", "setSurface -");
        }
    }

    /**
     * 设置 SurfaceHolder。
     *
     * @param surfaceHolder {@link android.view.SurfaceHolder} 实例。
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A null holder becomes setSurface(null); otherwise the holder's current surface is used,
        // with the same queuing rules.
        if (surfaceHolder == null) {
            setSurface(null);
        } else {
            setSurface(surfaceHolder.getSurface());
        }
    }

    /**
     * 设置唤醒模式。
     *
     * @param context  Android 应用上下文（Context）
     * @param mode 电源管理模式
     */
    public void setWakeMode(Context context, int mode) {
        // Replaces any existing lock. If the old lock was held, the new one is acquired at once,
        // so a change of mode during playback keeps the device awake.
        boolean washeld = false;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                washeld = true;
                wakeLock.release();
            }
            wakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's mode flags.
        wakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, PLMediaPlayer.class.getName());
        // A non-counted lock needs only one release however many times start acquired it.
        wakeLock.setReferenceCounted(false);
        if (washeld) {
            wakeLock.acquire();
        }
    }

    /**
     * 设置循环播放的标记。该标记默认为 false。
     *
     * @param looping 是否循环
     */
    public void setLooping(boolean looping) {
        // Sends the flag to native code at once, with no state check or queuing.
        a.a("QPlayer", "setLooping " + looping);
        this.looping = looping;
        setParam(285213504, this.looping ? 1 : 0);
    }

    /**
     * 异步准备播放视频流。调用前必须调用 {@link #setDataSource(String, Map)}，否则抛出异常。
     */
    public synchronized void prepareAsync() {
        // The missing-source check comes before the DESTROYED check, so a released player with no
        // source throws instead of posting -2008.
        if (dataSource == null) {
            throw new IllegalStateException("must call setDataSource first !");
        }
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        // A prepare requested while another prepare is running waits in the queue and later stops
        // the replay loop in runNextTask.
        if (shouldQueue("prepareAsync")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    prepareAsync();
                }
            };
            taskQueue.add(new PendingTask(task, "prepareAsync"));
            a.a("QPlayer", "prepareAsync *");
        } else {
            a.a("QPlayer", "prepareAsync State: " + state);
            // Re-arms both first-frame reports and restarts the timer that onPrepared and those
            // reports measure from.
            firstVideoFrameReported = false;
            firstAudioFrameReported = false;
            startTimeMillis = System.currentTimeMillis();
            state = PlayerState.PREPARING;
            // The fast-open flag value is sent only when the "fast-open" option was present.
            int result = nativeOpen(nativeHandle, dataSource, fastOpen ? 33554432 : 0);
            // A nonzero result from nativeOpen is reported as error -1, and the state moves to
            // ERROR.
            if (result != 0) {
                a.c("QPlayer", "Invalid surfaceHolder");
                state = PlayerState.ERROR;
                taskRunning = false;
                postError(-1);
            } else {
                a.a("QPlayer", "nativeOpen: " + result);
                // Each external-render parameter is sent only if its data callback or external
                // render option is on; the value sent is the render flag, so callback-only mode
                // sends 0.
                if (videoDataCallback || videoRenderExternal) {
                    setParam(285213488, videoRenderExternal ? 1 : 0);
                }
                if (audioDataCallback || audioRenderExternal) {
                    setParam(285213489, audioRenderExternal ? 1 : 0);
                }
            }
        }
    }

    /**
     * 开始播放视频流。
     */
    public synchronized void start() {
        // The state becomes PLAYING before native play is called, without checking that a prepare
        // finished; calls made during PREPARING are queued instead.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        if (shouldQueue("start")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    start();
                }
            };
            taskQueue.add(new PendingTask(task, "start"));
            a.a("QPlayer", "start *");
        } else {
            a.a("QPlayer", "start + State: " + state);
            state = PlayerState.PLAYING;
            // resumeAfterLive is set only by a pause on a live stream, so this signal goes to
            // native code once per pause/start cycle.
            if (liveStreaming && resumeAfterLive) {
                setParam(285212709, 0);
                resumeAfterLive = false;
            }
            // Acquired on every start. The lock is not reference counted, so one release in pause
            // or stop is enough.
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            nativePlay(nativeHandle);
            a.a("QPlayer", "start -");
        }
    }

    /**
     * 暂停播放视频流。
     */
    public synchronized void pause() {
        // Native pause comes before the wake lock is released and the live flag is set.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        if (shouldQueue("pause")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            };
            taskQueue.add(new PendingTask(task, "pause"));
            a.a("QPlayer", "pause *");
        } else {
            a.a("QPlayer", "pause + State: " + state);
            state = PlayerState.PAUSED;
            nativePause(nativeHandle);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Marks a live pause so that the next start sends the resume parameter.
            if (liveStreaming) {
                resumeAfterLive = true;
            }
            a.a("QPlayer", "pause -");
        }
    }

    /**
     * 停止播放视频流。
     */
    public synchronized void stop() {
        // The state becomes COMPLETED, the same state the native end-of-stream event sets.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        if (shouldQueue("stop")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            };
            taskQueue.add(new PendingTask(task, "stop"));
            a.a("QPlayer", "stop *");
        } else {
            a.a("QPlayer", "stop + State: " + state);
            state = PlayerState.COMPLETED;
            // Re-enables seeking, so a seek that had not completed does not block seeks after a
            // restart.
            seekAllowed = true;
            nativeStop(nativeHandle);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            a.a("QPlayer", "stop -");
        }
    }

    /**
     * SDK 是否正在播放视频。
     *
     * @see com.pili.pldroid.player.PlayerState
     */
    public boolean isPlaying() {
        // PLAYING_CACHE, set when a data event arrives during RECONNECTING, also counts as
        // playing.
        return state == PlayerState.PLAYING || state == PlayerState.PLAYING_CACHE;
    }

    /**
     * 获取播放器当前状态。
     * @see com.pili.pldroid.player.PlayerState
     */
    public PlayerState getState2() {
        return state;
    }

    /**
     * 拖动到指定的时间位置播放。
     *
     * @param msec 需要拖动到的时间
     */
    public synchronized void seekTo(final int msec) {
        // Uses its own deferral instead of shouldQueue: it queues only while PREPARING, not while
        // taskRunning. When the call is replayed after onPrepared, the state is PREPARED, so it
        // runs directly.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        // Only one seek can be outstanding. A second seek before completion is dropped and info
        // 565 is posted instead.
        if (!seekAllowed) {
            postInfo(this, 565, 0);
            return;
        }

        if (state == PlayerState.PREPARING) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    seekTo(msec);
                }
            };
            taskQueue.add(new PendingTask(task, "seekTo"));
            a.a("QPlayer", "seekTo *");
        } else {
            a.a("QPlayer", "seekTo " + msec);
            // Restarting the timer lets later timing reports measure from the seek.
            startTimeMillis = System.currentTimeMillis();
            seekAllowed = false;
            nativeSetPos(nativeHandle, msec);
            a.a("QPlayer", "seekTo -");
        }
    }

    /**
     * 获取当前播放位置。
     *
     * @return 当前播放位置
     */
    public long getCurrentPosition() {
        // Asks native code directly, with no state check or queuing, so it can be called in any
        // state.
        return nativeGetPos(nativeHandle);
    }

    /**
     * 获取播放的总时长。
     *
     * @return 总时长
     */
    public long getDuration() {
        return nativeGetDuration(nativeHandle);
    }

    /**
     * 获取解码后的视频宽度。
     */
    public int getDecodedWidth() {
        return decodedWidth;
    }

    /**
     * 获取解码后的视频高度。
     */
    public int getDecodedHeight() {
        return decodedHeight;
    }

    /**
     * Returns the decoded width, the same value as getDecodedWidth, not the videoWidth field that
     * the audio format event fills.
     */
    public int getVideoWidth() {
        return this.decodedWidth;
    }

    public int getVideoHeight() {
        return this.decodedHeight;
    }

    /**
     * 获取音频码率。
     *
     * @see #getVideoBitrate()
     */
    public int getAudioBitrate() {
        return audioBitrate;
    }

    /**
     * 获取视频码率。
     *
     * @see #getAudioBitrate()
     */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    /**
     * 获取音频帧率。
     *
     * @see #getVideoFrameRate()
     */
    public int getAudioFrameRate() {
        return audioFrameRate;
    }

    /**
     * 获取视频帧率。
     *
     * @see #getAudioFrameRate()
     */
    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    /**
     * 获取直播流的地址。
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * 获取是否循环播放的标志位。
     *
     * @see #setLooping(boolean)
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * 获取 RTMP 直播时音频数据帧的时间戳。
     * @return 音频帧时间戳，无法获取时为 -1
     */
    public synchronized long getRtmpAudioTimestamp() {
        // When the call is deferred, the caller gets -1 at once and the replayed call's result is
        // discarded.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return -1;
        }

        if (shouldQueue("getRtmpAudioTimestamp")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getRtmpAudioTimestamp();
                }
            };
            taskQueue.add(new PendingTask(task, "getRtmpAudioTimestamp"));
            a.a("QPlayer", "getRtmpAudioTimestamp *");
            // A deferred call always returns -1, the same value as a released player, so a caller
            // cannot tell the two apart from the return value.
            return -1;
        }

        return getParam(285212787, 0);
    }

    /**
     * 获取 RTMP 直播时视频数据帧的时间戳。
     * @return 视频帧时间戳，无法获取时为 -1
     */
    public synchronized long getRtmpVideoTimestamp() {
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return -1;
        }

        if (shouldQueue("getRtmpVideoTimestamp")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getRtmpVideoTimestamp();
                }
            };
            taskQueue.add(new PendingTask(task, "getRtmpVideoTimestamp"));
            a.a("QPlayer", "getRtmpVideoTimestamp *");
            return -1;
        }

        return getParam(285212788, 0);
    }

    /**
     * 设置播放速度。对直播流无效。
     *
     * @param speed 播放速度
     * @return 返回是否设置成功
     */
    public synchronized boolean setPlaySpeed(final int speed) {
        // Returns true only when the parameter was sent now. A zero handle, a live stream or a
        // deferred call all return false, even though the deferred call still applies the speed
        // later.
        if (nativeHandle != 0 && !liveStreaming) {
            if (shouldQueue("setPlaySpeed")) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        setPlaySpeed(speed);
                    }
                };
                taskQueue.add(new PendingTask(task, "setPlaySpeed"));
                a.a("QPlayer", "setPlaySpeed *");
            } else {
                setParam(285212674, speed);
                a.a("QPlayer", "setPlaySpeed: " + Integer.toHexString(speed));
                return true;
            }
        }
        return false;
    }


    /**
     * 设置播放音量。
     *
     * @param volume 音量，不能为负数
     */
    public synchronized void setVolume(final float volume) {
        // The value is kept in this.volume so that onPrepared can apply it again after each open.
        if (state == PlayerState.DESTROYED) {
            postError(-2008);
            return;
        }

        if (shouldQueue("setVolume")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setVolume(volume);
                }
            };
            taskQueue.add(new PendingTask(task, "setVolume"));
            a.a("QPlayer", "setVolume *");
        } else {
            // Scales to hundredths and truncates: 0.5 becomes 50 and 1.257 becomes 125. Negative
            // values are rejected and leave the stored volume unchanged.
            if (volume >= 0.0F) {
                this.volume = (int) ((volume) * 100);
                setParam(257, this.volume);
            } else {
                a.c("QPlayer", "Invalid volume value");
            }

        }
    }

    /**
     * 设置视频状态。
     *
     * @param enable - 视频状态
     */
    public synchronized void setVideoEnabled(final boolean enable) {
        // Unlike the other control calls, there is no DESTROYED check before queuing or sending.
        if (shouldQueue("setVideoEnabled")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setVideoEnabled(enable);
                }
            };
            taskQueue.add(new PendingTask(task, "setVideoEnabled"));
            a.a("QPlayer", "setVideoEnabled *");
        } else {
            // The native flag is inverted: enabling video sends 0 and disabling it sends 1.
            setParam(285212675, enable ? 0 : 1);
        }
    }

    /**
     * 获取视频里的元数据。
     *
     * @return 补充数据信息的 Map
     */
    public HashMap<String, String> getMetadata() {
        // Returns null until a metadata event has parsed a JSON object; otherwise it returns a new
        // map built from the current object.
        if (metadata == null) {
            a.c("QPlayer", "Null metadata");
            return null;
        }
        HashMap<String, String> keyValueMap = new HashMap<>();
        Iterator<String> iterator = metadata.keys();
        while (iterator.hasNext()) {
            // A key whose value cannot be read as a string is skipped and the loop goes on with
            // the remaining keys.
            try {
                String key = iterator.next();
                keyValueMap.put(key, metadata.getString(key));
            } catch (JSONException exception) {
                a.c("QPlayer", "Error when parsing metadata");
            }
        }
        return keyValueMap;
    }

    /**
     * 截图。结果会在异步调用 {@link PLOnImageCapturedListener#onImageCaptured(byte[])} 中返回。
     *
     * @param timeout 传给底层的截图参数
     */
    public void captureImage(long timeout) {
        a.a("QPlayer", "captureImage +");
        // The captured picture arrives later through videoDataFromNative with type PICTURE_DATA,
        // which sends it to dispatchImage.
        setParamLong(285213456, timeout);
    }

    /**
     * 设置视频的显示区域。
     *
     * @param left   视频位置相对 SurfaceView/TextureView 左边的距离
     * @param top    视频位置相对 SurfaceView/TextureView 顶部的距离
     * @param width  视频宽度
     * @param height 视频高度
     */
    public void setVideoArea(int left, int top, int width, int height) {
        a.a("QPlayer", "setVideoArea +");
        // The four values go to native code as one int array in the order left, top, width,
        // height.
        int params[] = {left, top, width, height};
        nativeSetParam(nativeHandle, 285212689, 0, params);
        a.a("QPlayer", "setVideoArea -");
    }

    /**
     * 打开或关闭缓存阻塞功能。
     */
    public void setBufferingEnabled(boolean bufferingEnable) {
        a.a("QPlayer", "setBufferingEnabled +");
        // The native flag is inverted: enabling buffering sends 0.
        setParam(285212721, bufferingEnable ? 0 : 1);
        a.a("QPlayer", "setBufferingEnabled -");
    }

    /**
     * 获取当前会话标识符。
     *
     * @return 当前会话标识符
     */
    public BigInteger getSessionId() {
        return sessionId;
    }

    /**
     * 设置 AVOptions 参数。
     *
     * @param options The player options. See {@link com.pili.pldroid.player.AVOptions}
     */
    public void setAVOptions(AVOptions options) {
        // Each key present is sent to native code at once, and some keys only set Java fields. The
        // four frame and render flags at the end are always rewritten, so calling this again
        // without them turns them off.
        if (options == null) {
            a.a("QPlayer", "Null AVOptions param");
            return;
        }

        if (options.containsKey("log-level")) {
            int level = options.getInteger("log-level", 2);
            a.a(level);
            setParam(285213472, a.a - level);
        }

        if (options.containsKey("dns-server")) {
            setParamString(285213192, options.getString("dns-server"));
        }

        if (options.containsKey("domain-list")) {
            String domains[] = options.getStringArray("domain-list");
            if (domains != null && domains.length > 0) {
                for (String domain : domains) {
                    setParamString(285213193, domain);
                }
            }
        }

        // Sets both counters, so a later setAVOptions also refills the retries left for the
        // current open.
        if (options.containsKey("open-retry-times")) {
            openRetryTimes = options.getInteger("open-retry-times");
            remainingRetries = options.getInteger("open-retry-times");
            a.a("QPlayer", "setAVOptions open retry times: " + remainingRetries);
        }

        if (options.containsKey("accurate-seek")) {
            this.accurateSeekMode = options.getInteger("accurate-seek");
            a.a("QPlayer", "setAVOptions seek mode " + accurateSeekMode);
        }

        // Only the value 1 marks a live stream; any other value clears the flag.
        if (options.containsKey("live-streaming")) {
            this.liveStreaming = options.getInteger("live-streaming", 0) == 1;
        }

        if (options.containsKey("timeout")) {
            int timeout = options.getInteger("timeout");
            setParam(285213184, timeout);
            a.a("QPlayer", "setAVOptions KEY_PREPARE_TIMEOUT: " + timeout);
        }

        if (options.containsKey("cache-buffer-duration")) {
            int duration = options.getInteger("cache-buffer-duration", 500);
            setParam(285213202, duration);
            a.a("QPlayer", "setAVOptions KEY_CACHE_BUFFER_DURATION: " + duration);
        }

        if (options.containsKey("max-cache-buffer-duration")) {
            int maxDuration = options.getInteger("max-cache-buffer-duration", 2000);
            setParam(285213201, maxDuration);
            a.a("QPlayer", "setAVOptions KEY_MAX_CACHE_BUFFER_DURATION: " + maxDuration);
        }

        // The key bytes go to native code as an object argument with an int value of 0.
        if (options.containsKey("drm-key")) {
            byte[] drmKey = options.getByteArray("drm-key");
            nativeSetParam(nativeHandle, 285213441, 0, drmKey);
            a.a("QPlayer", "setAVOptions KEY_DRM_KEY");
        }

        // The extension, when present, is sent before the fixed cache mode value and the
        // directory; without "cache-dir" the extension is ignored.
        if (options.containsKey("cache-dir")) {
            String cacheDir = options.getString("cache-dir");
            if (options.containsKey("cache-ext")) {
                String cacheExt = options.getString("cache-ext");
                setParamString(285212770, cacheExt);
                a.a("QPlayer", "setAVOptions cache ext: " + cacheExt);
            }
            setParam(285212768, 6);
            setParamString(285212769, cacheDir);
            a.a("QPlayer", "setAVOptions cache dir: " + cacheDir);
        }

        if (options.containsKey("prefer-format")) {
            int preferFormat = options.getInteger("prefer-format");
            setParam(285212752, preferFormat);
            a.a("QPlayer", "setAVOptions prefer format: " + preferFormat);
        }

        // The key's presence alone turns fast open on; its value is never read, and a later call
        // cannot turn it off.
        if (options.containsKey("fast-open")) {
            this.fastOpen = true;
        }

        if (options.containsKey("start-position")) {
            int startPos = options.getInteger("start-position");
            setParam(285212706, startPos);
            a.a("QPlayer", "setAVOptions start pos: " + startPos);
        }

        // Missing keys count as 0, so each flag is true only when its option equals 1.
        this.videoDataCallback = options.getInteger("video-data-callback", 0) == 1;
        this.audioDataCallback = options.getInteger("audio-data-callback", 0) == 1;
        this.videoRenderExternal = options.getInteger("video-render-external", 0) == 1;
        this.audioRenderExternal = options.getInteger("audio-render-external", 0) == 1;
        a.a("QPlayer", "setAVOptions [v_callback, a_callback, v_render, a_render]: " + this.videoDataCallback + ", " + this.audioDataCallback + ", " + this.videoRenderExternal + ", " + this.audioRenderExternal);
    }

    /**
     * 设置 prepare 完成时的回调 {@link PLOnPreparedListener}。
     * @param listener 是一个 listener，用来回调告知 prepare 完毕。
     */
    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * 设置播放期间发生特定信息的回调 {@link PLOnInfoListener}。
     * @param listener 用于定义的 onInfoListener
     */
    public void setOnInfoListener(PLOnInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * 设置在视频文件完成播放时候回调 {@link PLOnCompletionListener}。
     * @param listener 回调 onCompletionListener
     */
    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * 设置在播放期间发生错误需要回调的 {@link PLOnErrorListener}。
     * @param listener 用于处理错误信息
     */
    public void setOnErrorListener(PLOnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * 设置在缓冲区更新过程中回调 {@link PLOnBufferingUpdateListener}
     * @param listener 用为处理缓冲区更新回调
     */
    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    /**
     * 设置在收到视频属性改变时触发 {@link PLOnVideoSizeChangedListener}
     * @param listener 用于处理属性改变的回调
     */
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    /**
     * 设置当 seek 完成时需要回调的接口 {@link PLOnSeekCompleteListener}。
     * @param listener 用于处理当seek完成之后需要做的工作
     */
    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    /**
     * 设置视频帧数据回调。
     *
     * @param videoFrameListener 视频帧数据监听器，为 null 时可取消设置
     */
    public void setOnVideoFrameListener(PLOnVideoFrameListener videoFrameListener) {
        this.videoFrameListener = videoFrameListener;
    }

    /**
     * 设置音频帧数据回调。
     *
     * @param audioFrameListener 音频帧数据监听器，为 null 时可取消设置
     */
    public void setOnAudioFrameListener(PLOnAudioFrameListener audioFrameListener) {
        this.audioFrameListener = audioFrameListener;
    }

    /**
     * 设置在调用 {@link #captureImage(long)} 时候需要回调的接口 {@link PLOnImageCapturedListener}。
     *
     * @param imageCapturedListener 回调监听器
     */
    public void setOnImageCapturedListener(PLOnImageCapturedListener imageCapturedListener) {
        this.imageCapturedListener = imageCapturedListener;
    }

    /**
     * Creates the native instance and the audio output, takes the first network snapshot, sends
     * device details, and only then marks the player IDLE. If native code reports a different
     * value for the checked parameter, error -9527 is posted but the player stays IDLE.
     */
    private void init(Context context) {
        a.a("QPlayer", "init: 2.1.4, QPlayer-v1.1.0.69, 16842821");
        this.appContext = context.getApplicationContext();
        // The library path passed to native code is the app data directory's parent plus "/lib/".
        String nativeLibPath = context.getFilesDir().getParent() + "/lib/";
        // Native code receives a WeakReference rather than the player itself; the static callbacks
        // expect a WeakReference<MediaPlayer> and do nothing once it has been cleared.
        nativeHandle = nativeInit(new WeakReference<>(this), nativeLibPath, hardwareDecode ? 16777216 : 0);
        audioOutput = new AudioOutput(this.appContext, this);
        // Seeds the value that the network receiver compares against, so the first broadcast
        // counts as a change only if it differs from this.
        lastNetworkInfo = getNetworkDescription();
        reportDeviceInfo();
        state = PlayerState.IDLE;
        // 底层库版本需与此处一致
        if (16842821 != getParam(272, 0)) {
            postError(-9527);
        } else {
            a.a("QPlayer", "init done: " + nativeHandle);
        }
    }

    /**
     * Reads an int parameter with no object argument.
     */
    private int getParam(int what, int arg1) {
        return nativeGetParam(nativeHandle, what, arg1, null);
    }

    private void setParam(int what, int arg1) {
        nativeSetParam(nativeHandle, what, arg1, null);
    }

    /**
     * A long value travels as the object argument, with 0 as the int argument.
     */
    private void setParamLong(int what, long value) {
        nativeSetParam(nativeHandle, what, 0, value);
    }

    /**
     * A String value travels the same way as a long one, as the object argument with an int of 0.
     */
    private void setParamString(int key, String value) {
        nativeSetParam(nativeHandle, key, 0, value);
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private static void videoDataFromNative(Object weakThiz, byte[] videoData,
                                            int length, long dts, int type) {
        // Does nothing if the player has been garbage-collected.
        MediaPlayer player = ((WeakReference<MediaPlayer>) weakThiz).get();
        if (null != player) {
            // Picture data goes only to the image listener. Other types go to the frame listener
            // with the current decoded size, and the type is mapped in dispatchVideoFrame.
            if (type == DataFormat.PICTURE_DATA) {
                player.dispatchImage(videoData);
                a.a("QPlayer", "captureImage -");
            } else {
                player.dispatchVideoFrame(videoData, length, player.getDecodedWidth(), player.getDecodedHeight(), type, dts);
            }
        }
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private static void audioDataFromNative(Object weakThiz, byte[] audioData,
                                            int sizeInBytes, long pts) {
        // PCM goes to the AudioTrack when one is open, and is still passed to the audio frame
        // listener when no track exists.
        MediaPlayer player = ((WeakReference<MediaPlayer>) weakThiz).get();
        if (null != player) {
            AudioTrack track = player.audioOutput.getTrack();
            if (null != track) {
                player.audioOutput.write(audioData, sizeInBytes);
            }
            // videoWidth and videoHeight hold the two values from the audio format event, which
            // were also used as sample rate and channel count for AudioOutput.open; 16 is passed
            // as the format.
            player.dispatchAudioFrame(audioData, sizeInBytes, player.videoWidth, player.videoHeight, 16, pts);
        }
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        // Native event codes are translated here into state changes, cached values and listener
        // posts. Unknown codes are ignored, and nothing happens if the player has been collected.
        MediaPlayer player = ((WeakReference<MediaPlayer>) weakThiz).get();
        a.a("QPlayer", "postEventFromNative: " + Integer.toHexString(what) + ", " + arg1 + ", " + arg2);
        if (null != player) {
            switch (what) {
                case 369098753:
                    player.onPrepared();
                    break;
                // Only arg1 values 0 and 1 are handled: 0 completes playback and posts completion,
                // 1 posts info 1345, and any other value is ignored.
                case 369098759:
                    switch (arg1) {
                        case 0:
                            player.state = PlayerState.COMPLETED;
                            player.postCompletion(player);
                            break;
                        case 1:
                            player.postInfo(player, 1345, 0);
                            break;
                    }
                    break;
                case 369098757: {
                    player.postSeekComplete();
                    break;
                }
                case 369098754:
                    // The state becomes ERROR unless this is a reconnect-coded failure with
                    // retries left. For example, with 2 retries, two such failures keep the state
                    // and retry, and the third sets ERROR.
                    if (player.remainingRetries <= 0 || arg1 != -2147483632) {
                        player.reconnecting = false;
                        player.state = PlayerState.ERROR;
                    }
                    // A reconnect-coded failure sets reconnecting even when no retries remain; the
                    // remainingRetries check in runNextTask then sends the call to the queue drain
                    // instead.
                    if (arg1 == -2147483632) {
                        // 重连
                        player.reconnecting = true;
                    }
                    // postError(-2) calls runNextTask(true), which either reopens or replays the
                    // queued calls.
                    player.postError(-2);
                    break;
                // obj must be a JSON object string. On a parse failure the previous metadata is
                // kept and info 340 is not posted.
                case 285278214: {
                    try {
                        player.metadata = new JSONObject((String) obj);
                        a.a("QPlayer", "length = " + player.metadata.length());
                        player.postInfo(player, 340, 0);

                    } catch (JSONException exception) {
                        a.c("QPlayer", "JsonException when parsing metadata");
                    }
                    break;
                }
                case 402653187: {
                    player.postInfo(player, 10003, arg1);
                    break;
                }
                // The first audio data event after a prepare reports the time since
                // startTimeMillis. Every audio data event, including the first, also posts
                // buffering end.
                case 353370113:
                    if (!player.firstAudioFrameReported) {
                        player.firstAudioFrameReported = true;
                        player.postInfo(player, 10002, (int) (System.currentTimeMillis() - player.startTimeMillis));
                    }
                    player.postInfo(player, PLOnInfoListener.MEDIA_INFO_BUFFERING_END, 0);
                    break;
                // The first video frame after a prepare reports the rendering start time in ms
                // since startTimeMillis, then buffering end is posted as for audio.
                case 354418689: {
                    if (!player.firstVideoFrameReported) {
                        player.firstVideoFrameReported = true;
                        player.postInfo(player, PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, (int) (System.currentTimeMillis() - player.startTimeMillis));
                    }
                    player.postInfo(player, PLOnInfoListener.MEDIA_INFO_BUFFERING_END, 0);
                    break;
                }
                // Data arriving while RECONNECTING moves the state to PLAYING_CACHE, which
                // isPlaying counts as playing.
                case 354418692: {
                    player.postInfo(player, 10004, arg1);
                    if (player.state == PlayerState.RECONNECTING) {
                        player.state = PlayerState.PLAYING_CACHE;
                    }
                    break;
                }
                case 353370116: {
                    player.postInfo(player, 10005, arg1);
                    if (player.state == PlayerState.RECONNECTING) {
                        player.state = PlayerState.PLAYING_CACHE;
                    }
                    break;
                }
                // A size with a zero or negative dimension is ignored and leaves the previous
                // decoded size in place.
                case 354418691: {
                    if (arg1 > 0 && arg2 > 0) {
                        player.decodedWidth = arg1;
                        player.decodedHeight = arg2;
                        player.postVideoSizeChanged(arg1, arg2);
                    }
                    break;
                }
                case 354418693: {
                    player.postInfo(player, 10001, arg1);
                    break;
                }
                case 402653190: {
                    player.audioBitrate = arg1;
                    player.postInfo(player, 20001, arg1);
                    break;
                }
                case 402653191: {
                    player.videoBitrate = arg1;
                    player.postInfo(player, 20003, arg1);
                    break;
                }
                case 402653188: {
                    player.audioFrameRate = arg1;
                    player.postInfo(player, 20002, arg1);
                    break;
                }
                case 402653189: {
                    player.videoFrameRate = arg1;
                    player.postInfo(player, 20004, arg1);
                    break;
                }
                // The BUFFERING state and the start time are set together so that the end event
                // can report how long the stall lasted.
                case 402653206: {
                    player.state = PlayerState.BUFFERING;
                    player.bufferingStartMillis = System.currentTimeMillis();
                    player.postInfo(player, PLOnInfoListener.MEDIA_INFO_BUFFERING_START, arg1);
                    break;
                }
                // Moves to PLAYING whatever the prior state was. If no start event came first, the
                // reported time is measured from the -1 default.
                case 402653207: {
                    player.state = PlayerState.PLAYING;
                    player.postInfo(player, PLOnInfoListener.MEDIA_INFO_BUFFERING_END, (int) (System.currentTimeMillis() - player.bufferingStartMillis));
                    break;
                }
                case 369098769: {
                    player.postInfo(player, 8088, arg1);
                    break;
                }
                case 285212675:
                case 285212754:
                case 285278211:
                case 285278217:
                    player.postInfo(player, 200, arg1);
                    break;
                // arg2 provides the high-order digits and arg1 the low ones, as binary strings
                // joined and read in base 2. For example, arg2 = 1 ("1") and arg1 = 2 ("10") give
                // "110", which is 6.
                case 285212771:
                    player.sessionId = new BigInteger(Integer.toBinaryString(arg2) + Integer.toBinaryString(arg1), 2);
                    break;
                // Only arg1 equal to 2 posts buffering start; other values are ignored.
                case 285343746:
                    if (arg1 == 2) {
                        player.postInfo(player, PLOnInfoListener.MEDIA_INFO_BUFFERING_START, 0);
                    }
                    break;
                // The two args are kept in videoWidth/videoHeight and used as sample rate and
                // channel count to reopen the audio track.
                case 353370115: {
                    if (arg1 > 0 && arg2 > 0) {
                        player.videoWidth = arg1;
                        player.videoHeight = arg2;
                        int res = player.audioOutput.open(arg1, arg2);
                        // When open returns -1 the track is null, but the || stops before getState
                        // is called, so only a successful open has its track state checked.
                        if (((res != 0) || (player.audioOutput.getTrack().getState() == AudioTrack.STATE_UNINITIALIZED))) {
                            player.postError(-4410);
                        }
                    }
                    break;
                }
                // arg1 is passed as the buffering percent; the following event always reports 100.
                case 285212769: {
                    player.postBufferingUpdate(arg1);
                    break;
                }
                case 285212768: {
                    player.postBufferingUpdate(100);
                    break;
                }
                // Besides setting ERROR, posting -4 re-enables seeking in postError.
                case 369098758:
                    player.state = PlayerState.ERROR;
                    player.postError(-4);
                    break;
                case 335544321: {
                    player.state = PlayerState.ERROR;
                    player.postError(-2003);
                    break;
                }
                // These codes post -3. The state becomes RECONNECTING only outside PREPARING, so a
                // failure during open keeps the prepare state and the queue stays on hold.
                case 285212674:
                case 285212752:
                case 285212753:
                case 285278210:
                case 285278215:
                case 285278216:
                    if (player.state != PlayerState.PREPARING) {
                        player.state = PlayerState.RECONNECTING;
                    }
                    player.postError(-3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for "Unknown", "None" or an empty type. Otherwise it returns the first element
     * of the Wi-Fi or phone info arrays.
     */
    private String getNetworkDescription() {
        String network = Util.netType(appContext);
        if (network.equals("Unknown") || network.equals("None") || network.isEmpty()) {
            return null;
        } else if (Util.netType(appContext).equals("WIFI")) {
            return Util.getWifiInfo(appContext)[0];
        } else {
            return Util.getPhoneInfo(appContext)[0];
        }
    }

    /**
     * Null values are passed through Util.replaceNull before being sent as device and app string
     * parameters.
     */
    private void reportDeviceInfo() {
        String id = Util.replaceNull(Util.getDeviceId(appContext));
        String name = Util.replaceNull(Util.appName(appContext));
        String version = Util.replaceNull(Util.appVersion(appContext));
        setParamString(553648131, id);
        setParamString(553648132, "2.1.4");
        setParamString(553648130, name);
        setParamString(553648129, version);
    }

    /**
     * Sends the network type, both IPs and both ports; only one side is filled, based on the
     * network type. With no network, or with info arrays shorter than two, the IPs stay null and
     * the ports stay 0.
     */
    private void reportNetworkInfo() {
        String mobileIp = null;
        String wifiIp = null;
        int wifiPort = 0;
        int mobilePort = 0;
        String network = Util.netType(appContext);
        boolean isWifi = network.equals("WIFI");
        boolean noNetwork = network.equals("None");
        if (isWifi) {
            String[] wifiInfo = Util.getWifiInfo(appContext);
            if (wifiInfo != null && wifiInfo.length >= 2) {
                wifiIp = wifiInfo[0];
                // A port that is not numeric stays 0 rather than failing in parseInt.
                if (Util.isNumber(wifiInfo[1])) {
                    wifiPort = Integer.parseInt(wifiInfo[1]);
                }
            }
        } else if (!noNetwork) {
            String[] mobileInfo = Util.getPhoneInfo(appContext);
            if (mobileInfo != null && mobileInfo.length >= 2) {
                mobileIp = mobileInfo[0];
                if (Util.isNumber(mobileInfo[1])) {
                    mobilePort = Integer.parseInt(mobileInfo[1]);
                }
            }
        }
        setParamString(536870913, Util.replaceNull(network));
        setParamString(536870914, Util.replaceNull(mobileIp));
        setParamString(536870915, Util.replaceNull(wifiIp));
        setParam(536870916, wifiPort);
        setParam(536870917, mobilePort);
        a.a("QPlayer", "network info: " + network + ", " + mobileIp + ", " + wifiIp + ", " + wifiPort + ", " + mobilePort);
    }

    /**
     * Returns false once for the call that runNextTask is replaying, and marks that task done so
     * that a nested call with the same name is handled normally. Other calls are queued during
     * PREPARING or while a replay is running.
     */
    private boolean shouldQueue(String name) {
        if (currentTask != null && currentTask.name.equals(name) && !currentTask.done) {
            currentTask.done = true;
            return false; // 执行该任务本身时，不该被 queue
        } else if (state == PlayerState.PREPARING || taskRunning) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After an open error with reconnecting set and retries left, one retry is spent and the open
     * is repeated. Otherwise queued calls run in order until one of them is a prepareAsync. For
     * example, start, then pause, then prepareAsync run, and anything queued after that prepare
     * waits for the next onPrepared.
     */
    private synchronized void runNextTask(boolean ifHasOpenError) {
        // Reopening resets the state and the drain flag first, so the direct prepareAsync call
        // bypasses the queue.
        if (ifHasOpenError && reconnecting && remainingRetries > 0) { // 如果之前有 open 出错并且有剩余次数
            remainingRetries--;
            a.a("QPlayer", "reconnect on open failed, " + remainingRetries + " times left");
            state = PlayerState.IDLE;
            taskRunning = false;
            prepareAsync();
        } else { // 否则执行队列任务
            // Each poll sets taskRunning, so calls made during the replay queue up behind it. An
            // empty queue clears the flag and ends the replay.
            do {
                if (taskQueue.isEmpty()) {
                    taskRunning = false;
                    return;
                }
                taskRunning = true;
                currentTask = taskQueue.poll();
                currentTask.task.run();
            } while (!currentTask.name.equals("prepareAsync"));
        }
    }

    /**
     * Runs when native code reports that an open finished: retry bookkeeping is reset, network
     * details are sent again, and the stored volume and seek mode are reapplied because the new
     * open may not keep them. The prepared listener then gets the elapsed ms on the main thread,
     * and runNextTask(false) replays the calls deferred during the prepare.
     */
    @SuppressWarnings("unused")
    private synchronized void onPrepared() {
        state = PlayerState.PREPARED;
        reconnecting = false;
        remainingRetries = openRetryTimes;
        reportNetworkInfo();
        final int elapsedMs =(int) (System.currentTimeMillis() - startTimeMillis);
        a.a("QPlayer", "onPrepared: " + elapsedMs + " ms");
        // Re-sends the volume in the same hundredths scale that setVolume uses.
        if (volume >= 0) {
            setParam(257, volume);
        }
        if (accurateSeekMode != -1) {
            setParam(285212705, accurateSeekMode);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(elapsedMs);
                }
            }
        });
        // Replay runs on the same thread after the listener is posted, so queued calls usually
        // reach native code before the listener runs.
        runNextTask(false);
    }

    /**
     * The listener is read when the runnable runs, not when it is posted, so a listener cleared in
     * between receives nothing.
     */
    private void postInfo(MediaPlayer player, final int what, final int extra) {
        a.a("QPlayer", "onInfo: " + what + ", " + extra);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != infoListener) {
                    infoListener.onInfo(what, extra);
                }
            }
        });
    }

    /**
     * Delivered on the main thread; the field is checked when the runnable runs.
     */
    private void postCompletion(MediaPlayer player) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (completionListener != null) completionListener.onCompletion();
            }
        });
    }

    /**
     * Before posting, error -4 re-enables seeking and error -2 starts the retry or replay in
     * runNextTask, so these effects happen even with no error listener.
     */
    private void postError(final int what) {
        a.c("QPlayer", "onError: " + what);
        switch (what) {
            case -4:
                seekAllowed = true;
                break;
            case -2:
                runNextTask(true);
                break;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(what);
                }
            }
        });
    }

    /**
     * Posts the percent to the main thread with no range check.
     */
    private void postBufferingUpdate(final int percent) {
        a.a("QPlayer", "onBufferingUpdate: " + percent);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    private void postVideoSizeChanged(final int width, final int height) {
        a.a("QPlayer", "onVideoSizeChanged");
        // A parameter is sent to native code before the new size reaches the listener.
        setParam(256, 0);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoSizeChangedListener != null)
                    videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        });
    }

    /**
     * Seeking is re-enabled at once, before the main thread gets the listener call.
     */
    private void postSeekComplete() {
        a.a("QPlayer", "onSeekComplete");
        seekAllowed = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            }
        });
    }


    /**
     * The frame listener gets format 0 for RAW_DATA, 2 for RGBA_DATA and -1 for any other type.
     * For example, type 32 gives 2. The call runs on the caller's thread, not the main looper.
     */
    private void dispatchVideoFrame(byte[] data, int size, int width, int height, int type, long pts) {
        int format;
        switch (type) {
            case DataFormat.RAW_DATA:
                format = 0;
                break;
            case DataFormat.RGBA_DATA:
                format = 2;
                break;
            default:
                format = -1;
                break;
        }

        if (videoFrameListener != null)
            videoFrameListener.onVideoFrameAvailable(data, size, width, height, format, pts);
    }


    /**
     * Runs on the caller's thread, unlike the post* methods.
     */
    private void dispatchAudioFrame(byte[] data, int size, int sampleRate, int channelCount, int format, long pts) {
        if (audioFrameListener != null)
            audioFrameListener.onAudioFrameAvailable(data, size, sampleRate, channelCount, format, pts);
    }

    /**
     * Runs on the caller's thread, unlike the post* methods.
     */
    private void dispatchImage(byte[] image) {
        if (imageCapturedListener != null) {
            imageCapturedListener.onImageCaptured(image);
        }
    }

    /**
     * Every set helper routes through here with a parameter key, an int value and an optional
     * object value.
     */
    private native int nativeSetParam(long instance, int channel, int valueAsInt, Object valueAsObj);

    private native int nativeGetParam(long instance, int channel, int valueAsInt, Object valueAsObj);

    private native int nativeSetView(long instance, Object Holder);

    /**
     * Called once, from init; the returned handle is passed to every later native call.
     */
    private native long nativeInit(Object instanceRef, String nativeLibPath, int className);

    private native int nativePlay(long nativeHandle);

    private native int nativePause(long nativeHandle);

    private native int nativeStop(long nativeHandle);

    private native int nativeSetPos(long handle, long offset);

    private native long nativeGetPos(long handle);

    private native long nativeGetDuration(long handle);

    /**
     * Returns 0 on success; prepareAsync treats any other value as a failed open.
     */
    private native int nativeOpen(long handle, String url, int flags);

    private native int nativeUninit(long handle);
}
