/*
 * Runs the screen for posting one local video: the user types a title with optional emoji, picks a
 * cover image from frames pulled from the video, and submits or leaves. init wires the views
 * first, then adds a PlayVideoFragment that plays the video, then starts a background thread that
 * writes six cover frames to files and posts the results back through mainHandler. Full screen
 * works by moving the fragment's video view into fullScreenGroup and back again, and runs either
 * directly or through an orientation change that lands in onConfigurationChanged. On submit, the
 * title, chosen cover and video path go out as a BaseEvent after MainActivity is launched.
 */
package com.calmevio.putianapp.ui.post;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.util.KeyboardUtils;
import com.caltezo.util.event.BaseEvent;
import com.caltezo.util.event.EventBusHelper;
import com.caltezo.util.DensityUtil;
import com.caltezo.widget.TitleBarLayout;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.q;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.text.EmojiGridAdapter;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.text.EmojiData;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.PlayVideoFragment;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.views.ResizeLayout;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.GridDividerDecoration;
import com.calmevio.putianapp.widget.FullScreenGestureListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PostVideoEditActivity extends BaseActivity implements View.OnClickListener ,View.OnTouchListener, PlayVideoFragment.PlayerCallback{
    /**
     * Only value for Message.what that resizeHandler acts on; the arg1 of such a message carries
     * one of the two IME values below.
     */
    private static final int MSG_RESIZE  = 1;
    private static final int IME_VISIBILITY_HIDE = 1;
    private static final int IME_VISIBILITY_SHOW = 2;

    // here are data
    private String videoUrl;
    private String videoTitle;
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    /**
     * True when width is not greater than height, so a square video counts as portrait; this picks
     * between moving the view in place and rotating the screen for full screen.
     */
    private boolean isPortrait;
    private q shortVideo;
    /**
     * Starts true and is flipped by the save row; it is returned to the caller with the title when
     * the user goes back to add a video.
     */
    private boolean saveVideo = true;
    private List<String> coverPaths = new ArrayList<>();
    /**
     * Position of the highlighted cover in the grid, or -1 when none is highlighted.
     */
    private int selectedCoverIndex = -1;
    private String selectedCoverPath;
    /**
     * Number of frames taken from the video; the edit-cover check compares the list size against
     * the literal 6, so both must change together.
     */
    private final int coverCount = 6;

    // UI widgets
    @BindView(R.id.content_layout) RelativeLayout contentLayout;
    @BindView(R.id.video_delete_iv) ImageView videoDeleteIv;
    @BindView(R.id.save_select_iv) ImageView saveSelectIv;
    @BindView(R.id.save_select_layout) LinearLayout saveSelectLayout;
    @BindView(R.id.add_video_iv) ImageView addVideoIv;
    @BindView(R.id.video_cover_iv) ImageView videoCoverIv;
    @BindView(R.id.edit_cover_tv) TextView editCoverTv;
    @BindView(R.id.video_frame_layout) FrameLayout videoFrameLayout;
    @BindView(R.id.video_paly_iv) ImageView videoPlayIv;
    private PlayVideoFragment playFragment;
    /**
     * Holder that the video view is moved into while full screen; it starts hidden and is also
     * handed to the fragment as its container.
     */
    private FrameLayout fullScreenGroup;
    /**
     * Parent that enterFullScreen took the video view out of; exitFullScreen puts the view back
     * here, so exit relies on an earlier enter.
     */
    private ViewGroup fullScreenParent;
    /**
     * Set only by onFullScreen; until then both full-screen methods do nothing.
     */
    private PLVideoTextureView videoView;
    private MediaController mediaController;
    /**
     * Controller passed in by onFullScreen; exitFullScreen re-attaches it after mediaController
     * was used during full screen.
     */
    private MediaController fullScreenController;
    private LinearLayout titleLayout;
    private TextView videoTitleTv;
    private TextView videoSubTitleTv;
    private ImageButton fullScreenButton;
    private ImageView blurImage;
    private GestureDetector gestureDetector;

    @BindView(R.id.bottom_layout) LinearLayout bottomLayout;
    @BindView(R.id.have_video_layout) RelativeLayout haveVideoLayout;
    @BindView(R.id.cover_layout) LinearLayout coverLayout;
    @BindView(R.id.recyclerview) RecyclerView recyclerview;
    @BindView(R.id.loading_cover_layout) LinearLayout loadingCoverLayout;
    private EditText titleEdit;
    private CommonAdapter<String> coverAdapter;
    private InputDialog deleteDialog;
    private InputDialog exitDialog;
    /**
     * Created while the activity is built on the main thread, so posts through it run on the main
     * thread and can touch views.
     */
    private Handler mainHandler = new Handler();
    public ResizeLayout mainLayout;
    private Button emojiButton;
    private RelativeLayout emojiLayout;
    private ViewPager emojiPager;
    private ArrayList<GridView> emojiPages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_video_edit;
    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The title extra is non-empty when this screen is reopened after a round trip through the
        // add-video button, which returns the same title and bSaveVideo extras.
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoTitle = getIntent().getStringExtra("title");

        mainLayout = (ResizeLayout) this.findViewById( R.id.main_layout);
        // The layout reports size changes here, and each one becomes a message for resizeHandler;
        // a smaller new height is treated as the keyboard opening, and any other change as it
        // closing.
        mainLayout.setOnResizeListener( new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                int change = IME_VISIBILITY_HIDE;

                // height shrank: the soft keyboard is shown
                if (h < oldh) {
                    change = IME_VISIBILITY_SHOW;
                }

                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                resizeHandler.sendMessage(msg);
            }
        });

        // Order matters: initViews must find fullScreenGroup before initFragment hands it to the
        // fragment, and the adapter must exist before loadCovers' thread posts
        // notifyDataSetChanged.
        initTitleBar();

        initViews();
        initFragment();
        initRecyclerView();
        loadCovers();

        // titleEdit is looked up only after the listeners above are set; they read it only when a
        // click happens, not while they are being created.
        titleEdit = (EditText) findViewById(R.id.title_et);
        if (!TextUtils.isEmpty( videoTitle)) {
            titleEdit.setText( videoTitle);
            // The save flag is restored only together with a prefilled title, and it defaults to
            // true when the extra is absent.
            saveVideo = getIntent().getBooleanExtra( "bSaveVideo", true );
            if (saveVideo) {
                saveSelectIv.setImageResource(R.drawable.check_icon_yes);
            } else {
                saveSelectIv.setImageResource(R.drawable.check_icon_no);
            }
        }

        emojiButton = (Button) findViewById( R.id.btn_emoji);
        emojiButton.setOnClickListener( this);
        emojiLayout = (RelativeLayout) findViewById(R.id.emoji_layout);
        initEmojiPages();
        initEmojiPager();
    }


    private void initTitleBar() {
        setTitleBarAction( TitleBarLayout.ActionType.LEFT_IMG_RIGHT_TXT);
        setTitle("发布视频");
        getTitleBar().setRightTextString("提交");
        getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty trimmed title shows a toast, then an empty
                // videoUrl (for example after deleting the video) shows another, and only then
                // does login get checked.
                if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                    showToast("内容不能为空");
                } else if (TextUtils.isEmpty(videoUrl)) {
                    showToast("请选择视频");
                } else {
                    KeyboardUtils.hideSoftInput(activity);
                    // A user who is not logged in is sent to login and nothing is submitted; they
                    // have to tap submit again afterwards.
                    if (!isLoggedIn()) {
                        login();
                        UiUtils.showMessage(activity, "请先登录！");
                        return;
                    }

                    // The worker thread does nothing but post back to mainHandler, so all the
                    // steps below run on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // These static App values are set before MainActivity starts
                                    // so that it can read which tab and page to show and that an
                                    // upload is waiting.
                                    App.pendingMainTab = 0 ;
                                    App.pendingHomePage = 3;
                                    App.videoUploadPending = true;
                                    launchIntent(new Intent(activity, MainActivity.class));
                                    // The event carries the trimmed title, the chosen cover path
                                    // and the video path; selectedCoverPath is still null if no
                                    // cover has been set yet.
                                    EventBusHelper.post(new BaseEvent(1, titleEdit.getText().toString
                                            ().trim(), selectedCoverPath, videoUrl));
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    private void initRecyclerView() {
        // Covers are shown two per row.
        recyclerview.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerview.addItemDecoration(new GridDividerDecoration(context, R.drawable.shape_recylerview_0dp_divider));
        // The adapter holds a reference to coverPaths, so frames that loadCovers adds later show
        // up once notifyDataSetChanged runs.
        coverAdapter = new CommonAdapter<String>(context, R.layout.item_post_video_edit, coverPaths) {
            @Override
            protected void convert(ViewHolder holder, String url, int position) {
                bindItem( holder, url, position);
            }

           protected void bindItem( ViewHolder holder, final String url, final int position) {
                try {
                    // Clicking a cover always sets it as the submitted cover and shows it on the
                    // player and preview, even when the same click removes the highlight.
                    holder.getView(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedCoverPath = url;
                            if (playFragment != null) {
                                playFragment.stopPlayback();
                                ImageLoader2.loadImage(mContext, url, blurImage, R.drawable.shape_00000000_bg);
                                playFragment.loadCover(url);
                            }
                            ImageLoader2.loadImage(mContext, url, videoCoverIv,
                                    R.drawable.shape_f1f1f1_bg);

                            // Clicking the highlighted cell again sets the index back to -1, which
                            // removes the check mark while leaving selectedCoverPath as it was.
                            if (selectedCoverIndex == position) {
                                selectedCoverIndex = -1;
                            } else {
                                int previousIndex = selectedCoverIndex;
                                selectedCoverIndex = position;
                                if ((previousIndex == -1 && position == 0) || previousIndex <= position) { ;
                                }
                            }

                            // Rebinds every row so the old cell loses its check mark and the new
                            // one gains it.
                            notifyDataSetChanged();
                        }
                    });

                    ImageLoader2.loadImage(mContext, url, (ImageView) holder.getView(R.id.iv_image),
                            R.drawable.shape_f1f1f1_bg);

                    // Only the row whose position equals selectedCoverIndex shows the check mark;
                    // -1 matches no row.
                    View selectedImage = holder.getView(R.id.cb_selected);
                    if (selectedCoverIndex == position) {
                        selectedImage.setVisibility(View.VISIBLE);
                    } else {
                        selectedImage.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        recyclerview.setAdapter(coverAdapter);
    }

    private void loadCovers() {
        // Shows the video itself in the cover preview before any frames exist.
        ImageLoader2.displayImage(context, videoUrl, videoCoverIv);

        // The width and height read here set isPortrait and the frame size, and the duration sets
        // the times at which frames are taken.
        shortVideo = new q( videoUrl);
        videoDuration = shortVideo.e();
        videoWidth = shortVideo.f();
        videoHeight = shortVideo.g();
        // For example 720 by 1280 gives true, and 1920 by 1080 gives false.
        isPortrait = videoWidth <= videoHeight;
        // Keeps the aspect ratio at a fixed height of 194 dp with integer division: 720 by 1280
        // gives 720 * 194 / 1280 = 109 dp.
        final int fixedWidth = videoWidth * 194 /videoHeight;
        // Frame extraction and file writes run off the main thread; every view change is posted
        // back through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Frames are taken at i / 6 of the duration; with a duration of 12000 this
                    // gives 0, 2000, 4000, 6000, 8000 and 10000.
                    for (int i = 0; i < coverCount; i++) {
                        // The float product is cast to long, so a fractional time is cut down to a
                        // whole number.
                        PLVideoFrame plVideoFrame = shortVideo.a((long) (1.0f * i / coverCount *
                                        videoDuration),
                                true, DensityUtil.dipToPx( activity, fixedWidth),
                                DensityUtil.dipToPx( activity, 194));
                        // Each file name uses the current time in milliseconds.
                        String coverPath = ImageUtil2.saveBitmap(activity, "videoCover" + System
                                .currentTimeMillis(), plVideoFrame.h());
                        // Paths are added in frame order, so grid position 0 is the first frame.
                        coverPaths.add(coverPath);
                        // set cover to play view
                        if (i == 0 && playFragment != null) {
                            // The first frame becomes the default cover on both the blurred
                            // background and the player, unless the user picks another one.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectedCoverPath = coverPath;
                                    ImageLoader2.loadImage( context, coverPath, blurImage,
                                            R.drawable.shape_00000000_bg);
                                    playFragment.loadCover(coverPath);
                                }
                            });
                        }
                    }
                    // Runs only after all six frames are saved; if any step throws, the outer
                    // catch skips this and the grid stays hidden behind the loading layout.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                coverAdapter.notifyDataSetChanged();
                                loadingCoverLayout.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initViews(){
        blurImage = (ImageView) findViewById( R.id.iv_blur );
        // Tapping the blurred cover shows the playback controls.
        blurImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.show();
            }
        });

        // Starts hidden; only enterFullScreen makes it visible, and back handling uses that
        // visibility to tell whether full screen is on.
        fullScreenGroup = (FrameLayout)findViewById( R.id.full_screen_group);
        fullScreenGroup.setVisibility( View.GONE);

        // This controller is attached to the video only while it is full screen.
        mediaController = (MediaController)findViewById( R.id.media_controller);
        ((ImageButton) findViewById(R.id.back_image_btn)).setOnClickListener( this);
        titleLayout = (LinearLayout)findViewById( R.id.title_layout);
        videoTitleTv = (TextView) findViewById(R.id.video_title_tv);
        videoSubTitleTv = (TextView) findViewById(R.id.video_M_tv);
        fullScreenButton = (ImageButton) findViewById(R.id.full_screen_image);
        fullScreenButton.setOnClickListener(this);

        // Touches on the controller go to onTouch, which passes them to gestureDetector.
        mediaController.setOnTouchListener( this);
        gestureDetector = new GestureDetector(new FullScreenGestureListener( this));
    }

    private void initFragment() {
        playFragment = new PlayVideoFragment();
        // fullScreenGroup must already be set by initViews when this call is made.
        playFragment.setContainer( fullScreenGroup);
        playFragment.setListener( this);
        // Passes the video path with an empty second argument and 0 as the third.
        playFragment.setVideoData(videoUrl, "", 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added to video_frame_layout with a plain commit, so it attaches later
        // rather than during this call.
        transaction.add(R.id.video_frame_layout, playFragment);
        transaction.commit();
    }

    /**
     * Receives resize messages; only the keyboard-shown case acts, closing the emoji panel so the
     * two never show at once, while the hide case does nothing.
     */
    Handler resizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESIZE) {
                switch (msg.arg1) {
                    case IME_VISIBILITY_HIDE:
                    default:
                        break;

                    // Puts back the emoji icon that the emoji button shows while the panel is
                    // closed.
                    case IME_VISIBILITY_SHOW:
                        emojiLayout.setVisibility(View.GONE);
                        emojiButton.setBackgroundResource(R.drawable.ic_emoji);
                        break;
                }
            }
            super.handleMessage( msg);
        }
    };

    /**
     * Builds three grid pages at once and keeps them; the pager adapter only adds and removes
     * these same views.
     */
    private void initEmojiPages() {
        emojiPages = new ArrayList<GridView>();
        emojiPages.clear();

        final LayoutInflater inflater = LayoutInflater.from( this);
        for (int index = 0; index < 3; index++) {
            View view = inflater.inflate(R.layout.emoji_gridview, null, false);
            GridView grid = (GridView) view;
            grid.setAdapter( new EmojiGridAdapter( this, index, displayMetrics));
            emojiPages.add( grid);
            // Each listener keeps a copy of its page number, which is used to find the emoji's
            // index in the shared code table.
            final int pageNum = index;
            grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // These cells act as a delete key: position 20 on every page, and position 9
                    // on the third page.
                    if (position == 20 || (pageNum == 2 && position == 9)) {
                        String content = titleEdit.getText().toString();
                        if (!TextUtils.isEmpty( content)) {
                            // Deletion works back from the cursor; with the cursor at 0 or empty
                            // text nothing is removed.
                            int index = titleEdit.getSelectionStart();
                            // A cursor index of 0 leaves nothing before it to delete.
                            if (index > 0) {
                                String newStr = content.substring( 0, index).toString();
                                // If the text before the cursor ends with ']' and has a '[', the
                                // whole bracketed code is removed: for "hi[smile]" with the cursor
                                // at 9, the last '[' is at 2 and range 2 to 9 is deleted, leaving
                                // "hi".
                                if (newStr.lastIndexOf("]") == (newStr.length() - 1)
                                        && newStr.lastIndexOf("[") >= 0) {
                                    int start = newStr.lastIndexOf("[");
                                    Editable edit = titleEdit.getEditableText();
                                    edit.delete(start, index);
                                } else {
                                    // Otherwise only the single character before the cursor is
                                    // removed.
                                    Editable edit = titleEdit.getEditableText();
                                    edit.delete(newStr.length() - 1, index);
                                }
                            }
                        }
                    } else {
                        // The code's index is page times PAGE_SIZE plus the cell position.
                        String emoji = EmojiData.emojiCodes[pageNum * EmojiData.PAGE_SIZE + position];
                        int index = titleEdit.getSelectionStart();
                        Editable edit = titleEdit.getText();
                        // The code is inserted as plain text at the cursor, and then the whole
                        // text is rebuilt into spans.
                        edit.insert(index, emoji);
                        String newStr = titleEdit.getText().toString();
                        // setText replaces the text with the rebuilt spannable, which moves the
                        // cursor, so the next line puts it back right after the inserted code.
                        SpannableString spannable = EmojiSpanBuilder.build( context,
                                newStr, 20 );
                        titleEdit.setText( spannable);
                        titleEdit.setSelection(index + emoji.length());
                    }

                }
            });
        }
    }

    private void initEmojiPager() {
        emojiPager = (ViewPager) findViewById( R.id.emoji_vp);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        emojiPager.setAdapter( adapter);
    }

    /**
     * Serves the prebuilt grids: each page adds the stored view, and isViewFromObject matches by
     * identity because that view is also returned as the key.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return emojiPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView( emojiPages.get( position));
            return emojiPages.get( position);
        }

        /**
         * Removes the view but keeps it in emojiPages, so the same grid is added again when the
         * page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView( emojiPages.get(position));
        }
    }

    @OnClick({R.id.video_cover_iv, R.id.video_delete_iv, R.id.add_video_iv,
            R.id.save_select_layout, R.id.edit_cover_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // On confirm, videoUrl is emptied so that submit is refused and the exit check sees no
            // video, playback stops, and the video, cover and bottom areas give way to the add
            // button.
            case R.id.video_delete_iv:
                deleteDialog = new InputDialog(context, "确定删除该视频吗？", "", "", ""
                ,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoUrl = "";
                        if (playFragment != null) {
                            playFragment.stopPlayback();
                        }
                        haveVideoLayout.setVisibility(View.GONE);
                        addVideoIv.setVisibility(View.VISIBLE);
                        coverLayout.setVisibility(View.GONE);
                        editCoverTv.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        deleteDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();;
                break;

            // Flips the flag and switches the check icon to match it.
            case R.id.save_select_layout:
                if (saveVideo) {
                    saveVideo = false;
                    saveSelectIv.setImageResource(R.drawable.check_icon_no);
                } else {
                    saveVideo = true;
                    saveSelectIv.setImageResource(R.drawable.check_icon_yes);
                }

                break;

            // Goes back with result code 1111, carrying the current title and save flag; init
            // reads these same extras when the screen is opened again.
            case R.id.add_video_iv:
                Intent intent = new Intent();
                intent.putExtra( "title", titleEdit.getText().toString().trim());
                intent.putExtra( "bSaveVideo", saveVideo);
                finishWithResultData( context, intent, 1111);
                break;

            // Opens the cover picker and hides the delete and save controls along with the bottom
            // bar.
            case R.id.edit_cover_tv:
                if (playFragment != null) {
                    playFragment.stopPlayback();
                }
                videoDeleteIv.setVisibility(View.GONE);
                saveSelectLayout.setVisibility(View.GONE);
                coverLayout.setVisibility(View.VISIBLE);
                // The grid shows only when all six frames exist; otherwise the loading layout
                // shows until loadCovers' final post swaps the two.
                if (coverPaths != null && coverPaths.size() == 6) {
                    loadingCoverLayout.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                } else {
                    recyclerview.setVisibility(View.GONE);
                    loadingCoverLayout.setVisibility(View.VISIBLE);
                }

                bottomLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides or shows the page content and the title bar together, so the full-screen video is the
     * only thing on screen.
     */
    public void setContentVisible(boolean visible) {
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        setTitleBarVisible( visible);
    }

    /**
     * Reverses enterFullScreen: it hides and empties fullScreenGroup, restores the window flags,
     * puts the view back into its old parent and re-attaches the controller that onFullScreen
     * passed in.
     */
    private void exitFullScreen() {
        if (videoView != null) {
            // removeAllViews takes the video view out of fullScreenGroup, since a view can have
            // only one parent when it is added back.
            fullScreenGroup.setVisibility(View.GONE);
            fullScreenGroup.removeAllViews();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoView.setDisplayAspectRatio(1);
            // An index of -1 appends the view as the last child of the parent.
            fullScreenParent.addView(videoView, -1);
            videoView.setMediaController(fullScreenController);
            fullScreenController.setAnchorView(videoView);
            try {
                setContentVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves the video view out of its parent into fullScreenGroup with centered match-parent
     * layout params, turns on the full-screen window flag and hides the page content.
     */
    private void enterFullScreen() {
        if (videoView != null) {
            // Calls removeAllViews on the parent, which also drops any other children it held
            // along with the video view.
            ViewGroup parent = (ViewGroup) videoView.getParent();
            parent.removeAllViews();
            fullScreenParent = parent;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            fullScreenGroup.addView(videoView, layoutParams);
            fullScreenGroup.setVisibility( View.VISIBLE);
            // The force-not-fullscreen flag is cleared before the full-screen flag is added, so
            // the two never stay set together.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setDisplayAspectRatio(1);
            try {
                setContentVisible(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The activity's own controller, whose touches feed gestureDetector, is used while
            // full screen.
            videoView.setMediaController(mediaController);
            mediaController.setOnShownListener(new MediaController.OnShownListener() {
                @Override
                public void onShown() {

                }

            });
        }
    }

    /**
     * When a configuration change reaches this method, portrait leaves full screen and any other
     * orientation enters it; the landscape requests made for wide videos end up here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Forwards the lifecycle to the fragment so that playback follows the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playFragment != null) { playFragment.onHostResume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playFragment != null) {
            playFragment.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shortVideo != null) { shortVideo.a(); }
        // Releases the extractor object created in loadCovers, when there is one, before passing
        // destruction to the fragment.
        if (playFragment != null) { playFragment.onHostDestroy(); }
    }

    /**
     * Handles clicks from the back button and full-screen button of the full-screen layout, and
     * from the emoji toggle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_btn:
            case R.id.full_screen_image:
                // A portrait video leaves full screen directly, while a wide one asks for portrait
                // and leaves through onConfigurationChanged.
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                break;

            case R.id.btn_emoji:
                // Opening the panel hides the keyboard first and swaps the icon to a keyboard;
                // closing it brings the keyboard back and restores the emoji icon.
                if (emojiLayout.getVisibility() == View.GONE) {
                    UiUtils.hideKeyboard(view);
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
                } else {
                    emojiLayout.setVisibility(View.GONE);
                    UiUtils.toggleKeyboardIfActive(context);
                    emojiButton.setBackgroundResource(R.drawable.ic_emoji);
                }
                break;
        }
    }

    /**
     * Continues only if there is no fragment or its onHostBackPressed returns true; a false return
     * ends back handling here.
     */
    @Override
    public void onBackPressed() {
        // Back goes no further when the player handled it itself.
        if (playFragment == null || playFragment.onHostBackPressed()) {
            // While in full screen, back leaves full screen in the same way as the full-screen
            // button instead of closing the screen.
            if (fullScreenGroup.getVisibility() == View.VISIBLE) {
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                showExitConfirm();
            }
        }
    }

    /**
     * Closes at once only when there is no video and the trimmed title is digits only, which
     * includes an empty title; otherwise it asks for confirmation first.
     */
    private void showExitConfirm() {
        if (!(TextUtils.isDigitsOnly(titleEdit.getText().toString().trim()) &&
                TextUtils.isEmpty(videoUrl))) {
            exitDialog = new InputDialog(this, "确定放弃此次编辑吗？", "", "", ""
                    , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    finishEditing();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.show();
        } else {
            finishEditing();
        }
    }

    /**
     * Calls the base back handling, because this class's own onBackPressed would just show the
     * confirmation again.
     */
    private void finishEditing() {
        super.onBackPressed();
    }
    /**
     * Called by the fragment with its video view and controller; it saves both so that the
     * full-screen methods can move them, and copies the title into the full-screen header.
     */
    @Override
    public void onFullScreen(SspVideoTextureView videoTextureView, MediaController controller) {
        if (videoTextureView != null) {
            videoView = videoTextureView;
            fullScreenController = controller;
            videoTitleTv.setText(titleEdit.getText().toString().trim());
            // The same call toggles: when not full screen it enters, directly for portrait videos
            // or by asking for landscape otherwise, and when already full screen it asks for
            // portrait, which exits through onConfigurationChanged.
            if (fullScreenGroup.getVisibility() != View.VISIBLE) {
                KeyboardUtils.hideSoftInput(activity);
                if (isPortrait) {
                    enterFullScreen();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                // This path always asks for portrait, even for a portrait video that entered full
                // screen directly.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Gives touches on the media controller to gestureDetector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.media_controller:
                gestureDetector.onTouchEvent( event);
                break;
        }

        // Returning false leaves the event unconsumed, so the controller's own touch handling
        // still runs.
        return false;
    }
}
