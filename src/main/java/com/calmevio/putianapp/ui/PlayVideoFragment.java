/*
 * Plays a single video inside a fragment that shows a cover image until playback starts. The host
 * sets the video path, cover URL, display mode, play statistics and a callback before the view is
 * created. onCreateView inflates the view once, fills the info overlay and registers player and
 * button listeners. start, pause, resume and stop calls switch between the video and the cover,
 * and the PageController callbacks map page and host lifecycle events onto them. Display mode 1
 * adds a play count and duration overlay, and that mode also counts and reports each play.
 */
package com.calmevio.putianapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.util.MediaStoreUpdater;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.MediaController;

/***
 *
 * 视频播放
 */

public class PlayVideoFragment extends BaseFragment implements PageController {

    /**
     * Two blurred copies of the cover sit behind the video; blurExImage and coverImage are hidden
     * during playback and shown again when it stops.
     */
    private ImageView blurImage;
    private ImageView blurExImage;
    private ImageView coverImage;
    private ImageButton coverPlayButton;
    private SspVideoTextureView videoView;
    private View loadingView;
    private ImageButton fullScreenButton;
    private MediaController mediaController;

    private RelativeLayout unplayLayout;
    private TextView playNumText;
    private TextView playTimeText;
    private RelativeLayout playingLayout;
    private TextView videoTitleText;


    /**
     * Set in onCreate and used as the context for image loading.
     */
    private Activity activity;
    private PlayerCallback listener;
    private String videoPath;
    private String coverUrl;
    private View rootView;
    private boolean viewCreated; // set once the view has been created
    private boolean wasPlaying; // Track playback state
    /**
     * Only its visibility matters: isVideoPlaying reports false while it is null or not visible.
     */
    private FrameLayout container;
    /**
     * Value 1 enables the play-count/duration overlay; every other value leaves those layouts
     * untouched.
     */
    private int displayMode = 0;

    private int videoId;
    private int playCount;
    private String videoTitle;
    private int duration;

    // Fragment setup configuration
    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * This and setPlayInfo must run before onCreateView, because initViews and initListeners read
     * these fields only once.
     */
    public void setVideoData(String videoPath, String coverUrl, int orientation) {
        this.videoPath = videoPath;
        this.coverUrl = coverUrl;
        this.displayMode = orientation;
    }

    public void setPlayInfo(int videoId, int playCount, String title, int duration) {
        this.videoId = videoId;
        this.playCount = playCount;
        this.videoTitle = title;
        this.duration = duration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse existing view to prevent duplication issues
        if (rootView == null) {

            // The view is inflated only once, so later calls return the same view with its
            // listeners and state intact.
            rootView = inflater.inflate(R.layout.fragment_play_video, container, false);

            initViews();
            // Set before the listeners are attached, so the lifecycle callbacks below act only
            // once the views they use exist.
            viewCreated = true;
            initListeners();

        }
        return rootView;
    }

    private void initViews() {
        coverImage = rootView.findViewById(R.id.cover_image);
        blurImage = rootView.findViewById(R.id.iv_blur);
        blurExImage = rootView.findViewById(R.id.iv_blurex);
        coverPlayButton = rootView.findViewById(R.id.cover_stop_play);
        videoView = rootView.findViewById(R.id.video_texture_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        fullScreenButton = rootView.findViewById(R.id.full_screen_image);
        mediaController = rootView.findViewById(R.id.media_controller);

        unplayLayout = rootView.findViewById(R.id.unplay_layout);
        playNumText = rootView.findViewById(R.id.play_num_tv);
        playTimeText = rootView.findViewById(R.id.play_time_tv);

        playingLayout = rootView.findViewById(R.id.playing_layout);
        videoTitleText = rootView.findViewById(R.id.video_M_tv);

        if (displayMode == 1) {
            unplayLayout.setVisibility(View.VISIBLE);
            playingLayout.setVisibility(View.GONE);


            // With playCount 12 and duration 30 this shows "播放12" and "30s".
            playNumText.setText("播放" + playCount);
            playTimeText.setText(duration + "s");
            videoTitleText.setText(videoTitle);
        }
    }

    private void initListeners() {

        ImageLoader2.loadBlurImage(activity, coverUrl, blurImage, R.drawable.shape_00000000_bg);

        ImageLoader2.loadBlurImage(activity, coverUrl, blurExImage, R.drawable.shape_f1f1f1_bg);
        ImageLoader2.loadImage(activity, coverUrl, coverImage, R.drawable.shape_00000000_bg);



        // In mode 1, showing the controls replaces the not-yet-played overlay with the playing
        // overlay, and hiding them hides it again.
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                if (displayMode==1) {
                    unplayLayout.setVisibility(View.GONE);
                    if (playingLayout.getVisibility()==View.GONE) {
                        playingLayout.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                if (displayMode==1) {
                    playingLayout.setVisibility(View.GONE);
                }

            }
        });




        AVOptions options = AppUtils.buildPlayerOptions();
        videoView.setAVOptions(options);
        videoView.setBufferingIndicator(loadingView);
        videoView.setMediaController(mediaController);
        // Mode 1 is also the value resetDisplay restores before each stop.
        videoView.setDisplayAspectRatio(1);
        videoView.setLooping(false);
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int type, int extra) {
                // 3: video rendering started
                if (type == 3) {
                    blurExImage.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                    coverPlayButton.setVisibility(View.GONE);
                    mediaController.hide();
                    if (displayMode==1) {
                        // Each time rendering starts, the count goes up by one, for example from
                        // 12 to 13, and the play is reported for videoId; a replay counts again.
                        playCount++;
                        playNumText.setText("播放" + playCount);
                        ApiHelper.postVideoPlay(videoId);
                    }
                }
            }
        });
        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // The host is told first, then the cover and play button are shown again so the
                // video can be replayed.
                if (null!=listener){
                    listener.onVideoEnd();
                }
                if (displayMode==1) {
                    unplayLayout.setVisibility(View.VISIBLE);
                }
                blurExImage.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                coverPlayButton.setVisibility(View.VISIBLE);
            }
        });
        coverPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping first and then setting the path again makes a tap always start from the
                // beginning.
                stopPlayback();
                startPlayback();
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The host receives the live video view and controller; nothing happens
                    // without a listener.
                    listener.onFullScreen(videoView, mediaController);
                }
            }
        });
        blurImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blurred background is the tap target that brings the playback controls back.
                mediaController.show();
            }
        });
    }

    public void restartPlayback() {
        stopPlayback();
        startPlayback();
    }

    /**
     * Loads a new cover into all three images; an Error such as running out of memory is caught
     * and memory is freed instead of crashing.
     */
    public void loadCover(String coverUrl1) {
        try {
            ImageLoader2.loadBlurImage(activity, coverUrl1, blurImage, R.drawable.shape_00000000_bg);

            ImageLoader2.loadBlurImage(activity, coverUrl1, blurExImage, R.drawable.shape_f1f1f1_bg);
            ImageLoader2.loadImage(activity, coverUrl1, coverImage, R.drawable.shape_00000000_bg);
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
            MediaStoreUpdater.freeMemory();
        }

    }

    /**
     * Unlike pauseVideo, this also puts the cover and play button back over the paused frame.
     */
    public void pausePlayback() {
        if (videoView != null) {
            if (displayMode==1) {
                playingLayout.setVisibility(View.INVISIBLE);
            }

            videoView.pause();
            loadingView.setVisibility(View.GONE);
            blurExImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            coverPlayButton.setVisibility(View.VISIBLE);
        }
    }

    public void startPlayback() {
        if (videoView != null) {
            // The path is set on every start, so this always begins a fresh playback.
            videoView.setVideoPath(videoPath);
            videoView.start();
            loadingView.setVisibility(View.VISIBLE);
            coverPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Continues from the paused position without setting the path, so it only works after an
     * earlier start.
     */
    public void resumePlayback() {
        if (videoView != null) {
            videoView.start();
            coverPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Playback counts only while the host container is set and visible.
     */
    public boolean isVideoPlaying() {
        if (container != null &&
                container.getVisibility() == View.VISIBLE &&
                videoView != null &&
                videoView.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLifecycleLocked() {
        return false;
    }

    /**
     * Pauses without showing the cover, so the current frame stays visible for a later
     * resumePlayback.
     */
    public void pauseVideo() {
        if (videoView != null) {

            videoView.pause();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts rotation, mirroring and aspect ratio back to their defaults so the next playback starts
     * unchanged.
     */
    private void resetDisplay() {
        if (videoView != null) {
            videoView.setRotation(0);
            videoView.setMirror(false);
            videoView.setDisplayAspectRatio(1);
        }
    }

    public void stopPlayback() {
        if (videoView != null) {
            resetDisplay();
            if (displayMode==1) {
                playingLayout.setVisibility(View.INVISIBLE);
            }
            videoView.stopPlayback();
            loadingView.setVisibility(View.GONE);
            blurExImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            coverPlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageHidden() {
        // Each page callback checks viewCreated, because the views are null until onCreateView has
        // run.
        if (viewCreated) {
            stopPlayback();
        }
    }

    @Override
    public void onPageShown() {
        if (!viewCreated) {
            return;
        }
    }
    @Override
    public void onHostPause() {
        // A playing video is only paused and remembered in wasPlaying so onHostResume can resume
        // it; otherwise it is stopped.
        if (viewCreated && !isLifecycleLocked()) {
            // isLifecycleLocked returns false here, so this runs on every host pause once the view
            // exists.
            wasPlaying = isVideoPlaying();
            if (wasPlaying) {
                pauseVideo();
            } else {
                stopPlayback();
            }
        }
    }
    @Override
    public void onHostResume() {
        if (viewCreated) {
            if (wasPlaying) {
                resumePlayback();
                // Cleared after use so a later resume without a new pause does not restart
                // playback.
                wasPlaying = false;
            }
        }
    }
    @Override
    public void onHostDestroy() {
        if (viewCreated) {
            stopPlayback();
        }
    }
    @Override
    public boolean onHostBackPressed() {
        return true;
    }
    /**
     * Implemented by the host: onFullScreen hands over the playing view and its controller, and
     * onVideoEnd fires when playback completes.
     */
    public interface PlayerCallback {
        void onFullScreen(SspVideoTextureView textureView, MediaController mediaController);
        void onVideoEnd();
    }
}
