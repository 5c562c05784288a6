/*
 * Runs a full-screen camera screen that records video in press-and-hold segments, merges them into
 * one MP4 and hands the merged file's path to PostVideoEditActivity. onCreate binds the views,
 * then initRecorder wires the record-button touch handler, builds the recorder with camera,
 * encode, audio, filter and clip settings, sets up tap handling and creates the merge progress
 * dialog. The recorder reports back through cameraStatusListener and encodingListener, and most of
 * their callbacks post to the UI thread before touching views. segmentDurations, the progress
 * bar's break points and the recorder's segment count move together: each release pushes a total
 * and adds a break point, and each removal callback pops one and removes one. onResume, onPause
 * and onDestroy each pass control on to the recorder.
 */
package com.calmevio.putianapp.ui.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltezo.util.ActivityHelper;
import com.caltezo.util.MediaStoreUpdater;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.a_2;
import com.qiniu.pili.droid.shortvideo.ad;
import com.qiniu.pili.droid.shortvideo.an;
import com.qiniu.pili.droid.shortvideo.k;
import com.qiniu.pili.droid.shortvideo.m;
import com.qiniu.pili.droid.shortvideo.r;
import com.qiniu.pili.droid.shortvideo.u;
import com.qiniu.pili.droid.shortvideo.v;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.config.AppConfig;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.RecordProgressHelper;
import com.calmevio.putianapp.util.ToastUtils;
import com.calmevio.putianapp.views.FocusIndicator;
import com.calmevio.putianapp.views.SectionProgressBar;
import com.calmevio.putianapp.views.UploadProgressDialog;
import com.calmevio.putianapp.widget.InputDialog;

import java.io.File;
import java.util.Stack;

/**
 * 发布视频
 */

public class DroidShortVideoActivity extends AppCompatActivity {




    /**
     * Holds this same instance, set in onCreate, and used as the Context for dialogs, intents and
     * the progress helper; it is null until onCreate has run.
     */
    protected Activity activity;





    @BindView(R.id.back_iv)
    ImageView backIv;

    @BindView(R.id.glSurfaceView)
    GLSurfaceView glSurfaceView;


    @BindView(R.id.delete_iv)
    ImageView delete_iv;

    @BindView(R.id.post_iv)
    ImageView postIv;
    @BindView(R.id.postex_iv)
    ImageView postexIv;
    @BindView(R.id.record_progressbar)
    SectionProgressBar recordProgressbar;
    @BindView(R.id.switch_iv)
    ImageView switchIv;
    @BindView(R.id.focus_indicator)
    FocusIndicator mFocusIndicator;
    @BindView(R.id.light_iv)
    ImageView lightIv;

    @BindView(R.id.record_iv)
    ImageView recordIv;

    @BindView(R.id.photograph_tv)
    TextView photographTv;

    @BindView(R.id.ll_record)
    LinearLayout ll_record;

    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.record_15)
    TextView record15;
    @BindView(R.id.record_30)
    TextView record30;
    Unbinder unbinder;
    /**
     * Created in initCameraAndEncoder; the listeners, gesture handler, touch handler and click
     * handlers below all call into it, so they all depend on initRecorder having run.
     */
    private ad recorder;
    /**
     * Registered with the recorder in initCameraAndEncoder. The a(boolean) branch places the
     * indicator at focusX/focusY, which the single-tap handler stores before it asks the recorder
     * to focus, so the indicator lands under the last tap.
     */
    private m cameraStatusListener = new m() {
        /**
         * @param focusing true - 开始对焦，false - 结束对焦
         */
        @Override
        public void a(boolean focusing) {
            if (focusing) {
                // The cast requires the indicator's parent to be a FrameLayout, otherwise it
                // throws ClassCastException; the margins set its top-left corner, which is why
                // focusX and focusY were already shifted back by half the indicator's size.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFocusIndicator.getLayoutParams();
                layoutParams.leftMargin = focusX;
                layoutParams.topMargin = focusY;
                mFocusIndicator.setLayoutParams(layoutParams);
                mFocusIndicator.focus();
            } else {
                mFocusIndicator.focusCancel();
            }
        }

        @Override
        public void b(boolean success) {
            // Branches on the flag to switch the indicator to its success or failure look.
            if (success) {
                mFocusIndicator.focusSuccess();
            } else {
                mFocusIndicator.focusFail();
            }
        }

        @Override
        public void a() {
            // Clears the indicator, the same call the camera-switch click makes.
            mFocusIndicator.focusCancel();
        }

        @Override
        public void b() {

        }

        @Override
        public void c() {

        }
    };
    /**
     * Registered with the recorder next to cameraStatusListener; its callbacks enable the record
     * button, show toasts, reset the recording look and keep the delete/post buttons, break points
     * and segmentDurations in step with the recorder's segment count.
     */
    private v encodingListener = new v() {

        @Override
        public void a() {
            // Re-enables the record button that onResume disabled, so recording cannot start after
            // a resume until this callback fires. It shows the light button only when recorder.o()
            // returns true and resets lightOn to false so the button's activated look starts from
            // off.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraReady = true;
                    lightIv.setVisibility(recorder.o() ? View.VISIBLE : View.GONE);
                    lightOn = false;
                    lightIv.setActivated(lightOn);
                    recordIv.setEnabled(true);
                }
            });
        }

        @Override
        public void a(final int code) {
            try {
                // Posts through handler, which was created on the thread that built the activity,
                // so the toast runs there; both catch blocks only print the stack trace.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showToast("\u521d\u59cb\u5316\u89c6\u9891\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void b() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows a fixed message on the UI thread.
                    showToast("\u8be5\u89c6\u9891\u6bb5\u592a\u77ed\u4e86");
                }
            });
        }

        @Override
        public void c() {

        }

        @Override
        public void d() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Returns the controls to the idle look on the UI thread: the camera switch is
                    // enabled again and the record button is no longer activated.
                    setRecordingUi(false);
                }
            });
        }

        @Override
        public void a(final long sectionBegan, final long sectionEnd, final int currentRecordingCount) {
            // Passes the recorder's current segment count to updateRecordButtons, which makes its
            // own hop to the UI thread.
            updateRecordButtons(currentRecordingCount, sectionEnd);
        }

        @Override
        public void b(final long sectionBegan, final long sectionEnd, final int currentRecordingCount) {
            // After the button update, removes the newest break point and pops the matching
            // running total, so the next segment adds onto the previous total. It expects one
            // stack entry per segment; popping an empty Stack throws EmptyStackException.
            updateRecordButtons(currentRecordingCount, sectionEnd);
            recordProgressbar.removeLastBreakPoint();
            segmentDurations.pop();
        }

        @Override
        public void e() {
            // Shows a fixed message on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast("\u5df2\u8fbe\u5230\u62cd\u6444\u603b\u65f6\u957f");
                }

            });

        }
    };
    private GestureDetector gestureDetector;

    private u clipManager;


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * activity, and runnables posted to it run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * videoTitle and saveVideo are filled only from the request-11 result in onActivityResult and
     * are sent back to that screen on the next photograph_tv click; they start as null and false.
     */
    private String videoTitle;
    private boolean saveVideo;
    /**
     * Running totals in milliseconds, one per finished segment, with the newest total on top.
     * Example: holds of 2000 ms and then 1500 ms push 2000 and then 3500.
     */
    private Stack<Long> segmentDurations = new Stack<>();

    /**
     * True from an accepted ACTION_DOWN until its ACTION_UP; the post and duration clicks refuse
     * to act while it is set.
     */
    private boolean recording;

    /**
     * Selected maximum length in seconds, 15 or 30; clipManager receives it times 1000 as
     * milliseconds. The start value 15 matches the 15000L passed in initCameraAndEncoder.
     */
    private int recordSeconds = 15;
    private boolean cameraReady;
    private UploadProgressDialog uploadDialog;
    private k beautyFilter;




    private a_2 audioSetting;
    private r mediaSetting;

    private PLVideoEncodeSetting encodeSetting;
    private PLCameraSetting cameraSetting;
    /**
     * Toggled by the light click and reset to false in encodingListener's a().
     */
    private boolean lightOn;
    /**
     * Starts false to match CAMERA_FACING_BACK in initCameraAndEncoder; each switch click flips it
     * and passes the new value to beautyFilter.a.
     */
    private boolean frontCamera = false;

    /**
     * Read from AppConfig.scaleFactors[2] and multiplied into the 3000 ms first-mark time; a scale
     * of 1.5 puts the mark at 4500 ms.
     */
    private double progressScale ;
    /**
     * focusX and focusY are the indicator's top-left corner: the tap point minus half the
     * indicator's size. A tap at (500, 800) with a 100 x 100 indicator gives (450, 750).
     */
    private int focusX;
    private int focusY;




    private RecordProgressHelper progressHelper;
    private InputDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws;
        // ButterKnife.bind has to come after it so the bound ids exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_droid_short_video);
        unbinder = ButterKnife.bind(this);
        activity = this;

        // Runs last because every init step uses the views bound just above.
        this.initRecorder();

    }

    private void initRecorder() {

        // The touch listener only reaches the recorder when a touch arrives, so installing it
        // before the recorder exists is harmless.
        this.initRecordTouch();//初始化按钮的触摸操作，包含摁下，和释放。

        this.initCameraAndEncoder();//初始化摄像头

        this.initGesture();//初始化手势，单击屏幕对焦

        this.initUploadDialog();

        //初始化进度条
        progressHelper = new RecordProgressHelper(activity);
        // The helper gets the same bar that initCameraAndEncoder has already set up with its first
        // mark and total time.
        progressHelper.setProgressBar(recordProgressbar);
        progressHelper.init();

    }

    /**
     * Builds the merge progress dialog. Cancelling the dialog calls
     * into the recorder, so the recorder must already exist before this runs.
     */
    private void initUploadDialog() {
        uploadDialog = new UploadProgressDialog(this);
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recorder.i();//停止合成
            }
        });
    }


    private void initGesture() {
        // Stores the indicator corner, then passes the indicator size and the raw tap point to
        // recorder.a; the false return has no effect because the surface's touch listener ignores
        // the detector's result.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                focusX = (int) e.getX() - mFocusIndicator.getWidth() / 2;
                focusY = (int) e.getY() - mFocusIndicator.getHeight() / 2;
                recorder.a(mFocusIndicator.getWidth(), mFocusIndicator.getHeight(), (int) e.getX(), (int) e.getY());
                return false;
            }
        });

        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every event on the surface, so the detector receives the
                // full DOWN and UP sequence it needs to recognise a tap.
                return true;
            }
        });
    }

    private void initRecordTouch() {
        recordIv.setOnTouchListener(new View.OnTouchListener() {//录制
            // pressing blocks a second start before the matching UP, and pressTime keeps the DOWN
            // time in milliseconds to measure the hold.
            private boolean pressing;
            private long pressTime;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Starts a segment only when no press is active and recorder.e() returns true;
                    // otherwise it shows a toast and pressing stays false, so the later ACTION_UP
                    // does nothing.
                    if (!pressing && recorder.e()) {//开始录制视频
                        recording = true;
                        ll_record.setVisibility(View.INVISIBLE);
                        pressing = true;
                        pressTime = System.currentTimeMillis();
                        recordProgressbar.setCurrentState(SectionProgressBar.State.START);
                        setRecordingUi(true);
                    } else {
                        showToast("\u65e0\u6cd5\u5f00\u59cb\u89c6\u9891\u6bb5\u5f55\u5236");
                    }
                } else if (action == MotionEvent.ACTION_UP) {//停止录制

                    if (pressing) {
                        recording = false;
                        // Measures the hold as wall-clock time and adds it to the previous total.
                        // Example: with 2000 on top and a 1500 ms hold, 3500 is pushed and a break
                        // point is added at 3500.
                        long recordingTime = System.currentTimeMillis() - pressTime;
                        long duration = ((segmentDurations.isEmpty()) ? 0 : segmentDurations.peek()) + recordingTime;
                        segmentDurations.push(duration);
                        recordProgressbar.addBreakPoint(duration);
                        recordProgressbar.setCurrentState(SectionProgressBar.State.PAUSE);
                        recorder.f();
                        pressing = false;
                        setRecordingUi(false);
                    }
                }
                // Returning false lets the view's own touch handling run after this listener.
                return false;
            }
        });
    }

    /**
     * true disables the camera switch and marks the record button activated; false reverses both.
     * The touch handler, encodingListener's d() and onPause call it.
     */
    private void setRecordingUi(boolean value) {
        switchIv.setEnabled(!value);
        recordIv.setActivated(value);
    }

    private void initCameraAndEncoder() {
        // Both listeners are attached before the recorder.a call that receives the surface and
        // settings below.
        recorder = new ad();
        recorder.a(encodingListener);
        recorder.a(cameraStatusListener);

        cameraSetting = new PLCameraSetting();
        cameraSetting.a(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);

        cameraSetting.a(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);
        cameraSetting.a(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);

        mediaSetting = new r();

        encodeSetting = new PLVideoEncodeSetting(this);

        encodeSetting.a(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_360P_3);
        encodeSetting.b(1024000);//编码码率
        encodeSetting.a(30);
        encodeSetting.a(true);


        audioSetting = new a_2();
        audioSetting.a(true);

        beautyFilter = new k(1.0f, 0.5f, 0.5f);
        beautyFilter.a(false);

        clipManager = new u();
        // Sets the initial limit to 15000 ms to match recordSeconds; the same setter is later
        // given recordSeconds * 1000 after a merge or a duration switch.
        clipManager.a(15000L);


        // Makes a calmevio folder under external storage if it is absent; mkdir creates only the
        // last level of the path.
        String mFolderName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "calmevio" + "/";
        File mLogFolder = new File(mFolderName.trim());
        if (!mLogFolder.exists())
            mLogFolder.mkdir();

        clipManager.a(Environment.getExternalStorageDirectory() + "/calmevio");
        // The output name is record followed by the current millisecond timestamp, so each
        // activity instance writes to its own file.
        clipManager.b(Environment.getExternalStorageDirectory() + "/calmevio/record" + System.currentTimeMillis() + ".mp4");

        //初始化的时候，就已经设置好这些参数了
        recorder.a(glSurfaceView, cameraSetting,  mediaSetting, encodeSetting, audioSetting, beautyFilter, clipManager);

        progressScale = AppConfig.scaleFactors[2];
        //进度条第一标识的时长
        recordProgressbar.setFirstPointTime((long) (3000 * progressScale));
        // The total is read back from clipManager.b() after the 15000 ms setter, so the bar and
        // the recorder use the same limit.
        recordProgressbar.setTotalTime(this,clipManager.b());//设置总时长

        // With zero segments this hides the delete and second post buttons and shows the duration
        // selector.
        updateRecordButtons(0, 0L);


    }


    @Override
    public void onResume() {
        super.onResume();
        // The record button stays disabled until encodingListener's a() enables it again;
        // recorder.a() runs on every resume.
        recordIv.setEnabled(false);
        recorder.a();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the recording look before recorder.b(), so the camera switch is not left disabled
        // when the user comes back.
        setRecordingUi(false);
        recorder.b();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        recorder.c();//释放里面的资源
        progressHelper.release();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    /**
     * A count above zero shows the delete and second post buttons and hides the duration row,
     * using INVISIBLE so its space is kept; a count of zero does the opposite. The change runs
     * through runOnUiThread, so callers on any thread may use it.
     */
    private void updateRecordButtons(final int recordingCount, final long currentDuration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordingCount > 0) {
                    delete_iv.setVisibility(View.VISIBLE);
                } else {
                    delete_iv.setVisibility(View.GONE);
                }
                postexIv.setVisibility(recordingCount > 0 ? View.VISIBLE : View.GONE);
                ll_record.setVisibility(recordingCount > 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @OnClick({R.id.back_iv, R.id.record_15, R.id.record_30, R.id.light_iv, R.id.switch_iv, R.id.post_iv, R.id.photograph_tv, R.id.delete_iv, R.id.postex_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                this.onBackPressed();
                break;
            case R.id.delete_iv:
                // The first listener calls recorder.g() and shows a toast when it returns false;
                // both listeners dismiss the dialog. deleteDialog is a field so the listeners can
                // reach the dialog they belong to.
                deleteDialog = new InputDialog(activity, "\u786e\u5b9a\u5220\u9664\u4e0a\u4e00\u6bb5\u89c6\u9891\u5417\uff1f", "", "",
                        "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!recorder.g()) {
                            showToast("\u56de\u5220\u89c6\u9891\u6bb5\u5931\u8d25");
                        }
                        deleteDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();

                break;
            case R.id.post_iv:
            case R.id.postex_iv:
                // Merging starts only when the bar has sections and no segment is being recorded;
                // the dialog is shown before recorder.a receives the callbacks.
                if (recordProgressbar.hasSections()) {

                    if (recording) {
                        showToast("\u6b63\u5728\u62cd\u6444\u89c6\u9891\uff0c\u65e0\u6cd5\u53d1\u5e03");
                        return;
                    }
                    uploadDialog.show();
                    recorder.a(new an() {
                        @Override
                        public void a(final String videoPath) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // On success, calls recorder.h(), resets the limit and the bar
                                    // for the selected duration, scans the file into the media
                                    // store, then opens the edit screen with the path under
                                    // "videoUrl".
                                    uploadDialog.dismiss();
                                    //清空片段
                                    recorder.h();
                                    // Example: recordSeconds 30 gives 30000 ms.
                                    clipManager.a(recordSeconds * 1000);//重新设置录制时长

                                    //初始化下拖动条
                                    recordProgressbar.reset();
                                    recordProgressbar.setFirstPointTime((long) (3000 * progressScale));
                                    //设置总时长
                                    recordProgressbar.setTotalTime(DroidShortVideoActivity.this, clipManager.b());


                                    AppUtils.scanMediaFile(videoPath, activity);

                                    Intent intent = new Intent(activity, PostVideoEditActivity.class);
                                    intent.putExtra("videoUrl", videoPath);
                                    startActivitySafe(intent);
                                }
                            });

                        }

                        @Override
                        public void a(final int errorCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDialog.dismiss();
                                    showToast("\u62fc\u63a5\u89c6\u9891\u6bb5\u5931\u8d25: " + errorCode);
                                }
                            });

                        }

                        @Override
                        public void a() {
                            uploadDialog.dismiss();
                        }

                        @Override
                        public void a(final float progress) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The value is scaled to a percentage and truncated by the int
                                    // cast, so 0.427f shows 42.
                                    uploadDialog.setProgress((int) (progress * 100));
                                }
                            });
                        }
                    });

                } else {
                    showToast("\u8bf7\u62cd\u6444\u89c6\u9891");
                }
                break;
            case R.id.switch_iv:
                // Each click flips the facing flag, sets the filter flag to match, calls
                // recorder.k() and clears the focus indicator.
                frontCamera = !frontCamera;

                if (frontCamera) {
                    beautyFilter.a(true);
                } else {
                    beautyFilter.a(false);
                }
                recorder.k();

                mFocusIndicator.focusCancel();
                break;

            case R.id.record_15:

                // Acts only when 15 is not already selected and nothing is being recorded;
                // existing sections must be cleared by recorder.h() returning true before the
                // limit, the colours and the bar change.
                if (recordSeconds != 15) {
                    if (recording) {
                        showToast("\u6b63\u5728\u62cd\u6444\u89c6\u9891\uff0c\u65e0\u6cd5\u5207\u6362");
                        return;
                    }
                    if (recordProgressbar.hasSections()) {
                        if (!this.recorder.h()) {
                            showToast("\u5207\u6362\u5931\u8d25");
                            return;
                        }
                    }
                    //设置状态
                    recordSeconds = 15;
                    record15.setTextColor(Color.parseColor("#ffffff"));
                    record30.setTextColor(Color.parseColor("#80000000"));
                    record15.setBackgroundResource(R.drawable.shape_09bb07_topleft_bottomleft_13dp_radius_bg);
                    record30.setBackgroundResource(R.drawable.shape_4dffffff_topright_bottomright_13dp_radius_bg);
                    clipManager.a(15000L);//重新设置为15秒

                    //初始化下拖动条
                    recordProgressbar.reset();
                    recordProgressbar.setFirstPointTime((long) (3000 * progressScale));
                    //设置总时长
                    recordProgressbar.setTotalTime(this, clipManager.b());

                }
                break;
            case R.id.record_30:
                // Same steps as the 15-second branch, with 30 seconds, a 30000 ms limit and
                // swapped colours and backgrounds.
                if (recordSeconds != 30) {
                    if (recording) {
                        showToast("\u6b63\u5728\u62cd\u6444\u89c6\u9891\uff0c\u65e0\u6cd5\u5207\u6362");
                        return;
                    }


                    if (recordProgressbar.hasSections()) {
                        if (!this.recorder.h()) {
                            showToast("\u5207\u6362\u5931\u8d25");
                            return;
                        }
                    }
                    //设置状态
                    recordSeconds = 30;
                    record15.setTextColor(Color.parseColor("#80000000"));
                    record30.setTextColor(Color.parseColor("#ffffff"));
                    record15.setBackgroundResource(R.drawable.shape_4dffffff_topleft_bottomleft_13dp_radius_bg);
                    record30.setBackgroundResource(R.drawable.shape_09bb07_topright_bottomright_13dp_radius_bg);
                    clipManager.a(30000L);//重新设置为30秒

                    //初始化下拖动条
                    recordProgressbar.reset();
                    recordProgressbar.setFirstPointTime((long) (3000 * progressScale));
                    //设置总时长
                    recordProgressbar.setTotalTime(this, clipManager.b());
                }


                break;
            case R.id.light_iv:
                // Flips the stored state, passes it to recorder.c and shows it on the button.
                lightOn = !lightOn;
                recorder.c(lightOn);
                lightIv.setActivated(lightOn);
                break;
            case R.id.photograph_tv:
                // Request code 11 pairs with the case in onActivityResult, which reads the same
                // two extras back.
                Intent intent = new Intent(activity, PostVideoActivity.class);
                intent.putExtra("title", videoTitle);
                intent.putExtra("bSaveVideo", saveVideo);
                startActivityForResultSafe(intent, 11);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // Only result code 1111 with non-null data updates the fields; a missing
                // "bSaveVideo" extra reads as false.
                if (resultCode == 1111 && data != null) {
                    videoTitle = data.getStringExtra("title");
                    saveVideo = data.getBooleanExtra("bSaveVideo", false);

                }
                break;
            default:
                break;
        }
    }



    /**
     * show toast message
     */
    protected void showToast(String msg) {
        try {
            // Null or empty messages are skipped; an Exception is only printed, while an Error is
            // printed and then MediaStoreUpdater.freeMemory() is called.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
            MediaStoreUpdater.freeMemory();
        }
    }


    public void startActivityForResultSafe(Intent intent, int requestCode) {
        // Hands the launch to ActivityHelper instead of calling startActivityForResult directly.
        ActivityHelper.startActivityForResult(this, intent, requestCode);
    }

    public void startActivitySafe(Intent intent) {
        // Hands the launch to ActivityHelper instead of calling startActivity directly.
        ActivityHelper.startActivity(this, intent);
    }
}
