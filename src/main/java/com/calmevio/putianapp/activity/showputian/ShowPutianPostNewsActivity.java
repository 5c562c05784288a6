/*
 * Runs the compose screen for a picture post: the user enters a title and body, adds photos from
 * the album picker or the camera, can mark the post anonymous and, unless a vote ID was passed in,
 * picks a channel before sending. The chosen photos live in the shared SelectedPhotos.paths list,
 * and imagePaths mirrors it for the grid adapter, with an empty-string entry appended while fewer
 * than nine are held. Sending takes one of two routes. PostNewsTask compresses the photos and
 * uploads a multipart request on a background executor. submitPost instead hands a
 * ShowPutianMainBO to ShowPutianPostIntentService and closes at once. Both routes reuse one
 * sequence number while title, content, anonymity and photo list stay the same as at the last
 * attempt, and both clear the shared photo list once the post is handed off or accepted.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.CameraUtil;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.ShowPutianSlipButton;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 【图说莆田】发帖界面
 */
public class ShowPutianPostNewsActivity extends BaseCommonActivity {

    public static boolean posting;
    /**
     * Cached pool shared by every instance of the screen; on API 11 and up PostNewsTask is run
     * here through executeOnExecutor instead of plain execute.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private TitleBar titleBar;// 标题栏
    private EditText titleEdit;// 标题
    private EditText contentEdit;// 内容
    private ImageView selectPictureView;// 选择图片
    private TextView imageNumText;// 选中的图片数量
    private ImageView takePhotoView;// 拍照
    private ShowPutianSlipButton anonymousSwitch;// 匿名开关按钮
    private int anonymous = 0;// 是否匿名：0不匿名，1匿名
    private ImageView softKeyboardView;// 输入法键盘
    private GridView photoGrid;// 动态生成选中的照片缩略图
    private PostImageAdapter photoAdapter;
    /**
     * Backing list for photoGrid: the selected paths in order plus one trailing empty string while
     * fewer than nine are present, e.g. three photos give four entries and nine photos give nine;
     * it is rebuilt from SelectedPhotos.paths rather than edited piece by piece.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private String savedTitle;// 保存的标题
    private String savedContent;
    /**
     * Dismissed from sendPost on the UI thread when the upload returns an empty response.
     */
    public ProgressDialog progressDialog;
    // 频道选择对话框
    private PostTypeDialog channelDialog;
    // 放弃本次编辑对话框
    private InputDialog discardDialog;
    // 删除预览的图片
    private InputDialog deleteDialog;
    private Animation slideInAnimation;// 滑入动画
    private Animation slideOutAnimation;
    /**
     * Set from the channel dialog; 0 means none picked, and values 1 to 4 are mapped to
     * App.postChannel in submitPost and handlePostResult. It stays 0 on the vote path and is sent
     * as cid unchanged.
     */
    private int channelId = 0;// 频道ID
    /**
     * Read from the launching intent's zhuantiId extra; when non-zero the channel mapping shifts
     * by four, and it is sent as group_id.
     */
    private int topicId = 0;
    /**
     * Kept so onDestroy can cancel the delayed keyboard request if the screen closes within 300
     * ms.
     */
    private Timer inputFocusTimer;
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * 投票ID
     */
    private int voteId = 0;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras default to 0, which means a plain post that must go through the channel
        // dialog.
        topicId = getIntent().getIntExtra("zhuantiId", 0);
        voteId = getIntent().getIntExtra("vote_id", 0);
        progressDialog = new ProgressDialog(this);
        // After a restart the typed text and the photo list come back from onSaveInstanceState;
        // the images go into imagePaths, and onResume copies them back to SelectedPhotos.paths
        // when that shared list is empty.
        if (savedInstanceState != null) {
            savedTitle = savedInstanceState.getString("title");
            savedContent = savedInstanceState.getString("content");
            ArrayList<String> cachedImages = savedInstanceState
                    .getStringArrayList("imageList");
            if (cachedImages != null && cachedImages.size() > 0) {
                imagePaths.addAll(cachedImages);
            }
        }
        // The layout must be set before initTitleBar and initViews, which look up views by ID.
        setContentView(R.layout.show_putian_post_news);
        // 初始化标题栏
        initTitleBar();
        // 初始化动画
        initAnimations();
        // 初始化View控件
        initViews();
        ImageUtil.prepare(this);
        // 弹出软键盘
        inputFocusTimer = new Timer();
        // The keyboard request is delayed by 300 ms and runs on the Timer's own thread rather than
        // the UI thread.
        inputFocusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) titleEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(titleEdit, 0);
            }
        }, 300);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("发布图秀", this);// 标题
        titleBar.setBackListener(this, clickListener);
        titleBar.setRightButton(this, clickListener, R.drawable.titlebar_icon_share_style_);
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_top_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_top_out);
        // Only the slide-out needs a listener: the grid is set GONE when the animation ends, so it
        // stays visible while sliding, and callers test its visibility, not the animation state.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏
                photoGrid.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始View控件
     */
    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.title_et);
        // Returning false leaves the touch to the EditText, so it still takes focus and places the
        // cursor; the listener only slides the grid away first.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (photoGrid.getVisibility() == View.VISIBLE) {
                    // 隐藏
                    photoGrid.startAnimation(slideOutAnimation);
                }
                return false;
            }
        });
        contentEdit = (EditText) findViewById(R.id.content_et);
        // Same grid-hiding rule as the title field.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (photoGrid.getVisibility() == View.VISIBLE) {
                    // 隐藏
                    photoGrid.startAnimation(slideOutAnimation);
                }
                return false;
            }
        });
        selectPictureView = (ImageView) findViewById(R.id.select_picture_iv);
        selectPictureView.setOnClickListener(clickListener);
        imageNumText = (TextView) findViewById(R.id.image_num_tv);
        takePhotoView = (ImageView) findViewById(R.id.tack_photo_iv);
        takePhotoView.setOnClickListener(clickListener);
        anonymousSwitch = (ShowPutianSlipButton) this
                .findViewById(R.id.post_niming_sb);
        // Starts unchecked to match anonymous = 0; the listener keeps the int in step with the
        // switch, 1 for on and 0 for off.
        anonymousSwitch.setCheck(false);
        anonymousSwitch
                .setOnCheckChangeListener(new ShowPutianSlipButton.ShowPutianSlipButtonListener() {

                    @Override
                    public void onCheckChanged(boolean CheckState) {
                        if (CheckState) {
                            anonymous = 1;
                        } else {
                            anonymous = 0;
                        }
                    }
                });
        softKeyboardView = (ImageView) findViewById(R.id.soft_keyboard_iv);
        softKeyboardView.setOnClickListener(clickListener);
        // savedTitle and savedContent are only non-empty when restored in onCreate, so a fresh
        // start leaves both fields as laid out.
        if (!TextUtils.isEmpty(savedTitle)) {
            titleEdit.setText(savedTitle);
        }
        if (!TextUtils.isEmpty(savedContent)) {
            contentEdit.setText(savedContent);
        }
        // Appends the trailing empty entry; with nine restored images none is added, since nine is
        // the cap.
        if (imagePaths != null) {
            if (imagePaths.size() < 9) {
                imagePaths.add("");
            }
        }
        photoGrid = (GridView) findViewById(R.id.photo_gv);
        photoAdapter = new PostImageAdapter(this, imagePaths);
        photoGrid.setAdapter(photoAdapter);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the pending keyboard request from reaching a destroyed screen.
        if (inputFocusTimer != null) {
            inputFocusTimer.cancel();
            inputFocusTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty shared list wins: the grid list is rebuilt from it and the placeholder
        // re-added, which is how photos picked elsewhere reach the grid.
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            imagePaths.clear();
            imagePaths.addAll(SelectedPhotos.paths);
            if (imagePaths.size() < 9) {
                imagePaths.add("");// 穿插一个添加占位符
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        } else if (imagePaths != null && imagePaths.size() > 0) {
            if (SelectedPhotos.paths == null) {
                SelectedPhotos.paths = new ArrayList<String>();
            }
            for (String imageUrl : imagePaths) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    SelectedPhotos.paths.add(imageUrl);
                }
            }
        }
        // 选中的图片数量
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            imageNumText.setVisibility(View.VISIBLE);
            imageNumText.setText(SelectedPhotos.paths.size() + "");
        } else {
            imageNumText.setVisibility(View.GONE);
            imageNumText.setText("0");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Title and content are saved trimmed; the photo list is taken from SelectedPhotos.paths,
        // so the grid placeholder is not saved and initViews adds it again.
        outState.putString("title", titleEdit.getText().toString().trim());
        outState.putString("content", contentEdit.getText().toString().trim());
        outState.putStringArrayList("imageList",
                (ArrayList<String>) SelectedPhotos.paths);
        super.onSaveInstanceState(outState);
    }

    private void confirmExit() {
        // TextUtils.isDigitsOnly returns true for an empty string, so a blank title and content
        // with no selected photos close the screen without asking.
        if (TextUtils.isDigitsOnly(contentEdit.getText().toString().trim())
                && TextUtils.isDigitsOnly(titleEdit.getText().toString().trim())
                && SelectedPhotos.paths.size() <= 0) {
            UiUtils.closeActivity(ShowPutianPostNewsActivity.this);
        } else {
            // 确认是否放弃本次编辑的对话框
            discardDialog = new InputDialog(ShowPutianPostNewsActivity.this,
                    "确定放弃此次编辑吗？", "", "", "", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UiUtils.closeActivity(ShowPutianPostNewsActivity.this);
                            discardDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 取消
                            discardDialog.dismiss();
                        }
                    });
            discardDialog.show();
        }
    }

    /**
     * One listener serves the title bar's back and right buttons and the picture, camera and
     * keyboard icons, dispatching on view ID.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_titlebar_layout:
                // 确认是否要退出
                confirmExit();
                break;
            case R.id.right_titlebar_layout:
                // 提交，确认提交
                if (validateInput()) {
                    if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                        // 频道选择对话框
                        if (voteId != 0) {
                            // 发布投票不用选择频道
                            if (Build.VERSION.SDK_INT < 11) {
                                // With a vote ID the post always goes through PostNewsTask,
                                // skipping the dialog and App.directPost; below API 11 plain
                                // execute is used because executeOnExecutor only exists from API
                                // 11.
                                new PostNewsTask(
                                        ShowPutianPostNewsActivity.this,
                                        R.string.posting_data,
                                        R.string.posting_data_fail).execute();
                            } else {
                                new PostNewsTask(
                                        ShowPutianPostNewsActivity.this,
                                        R.string.posting_data,
                                        R.string.posting_data_fail)
                                        .executeOnExecutor(threadPool);
                            }
                        } else {
                            // The dialog is built once and reused, so its confirm listener reads
                            // the current choice each time it is shown.
                            if (channelDialog == null) {
                                channelDialog = new PostTypeDialog(
                                        ShowPutianPostNewsActivity.this,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // A type of 0 keeps the dialog open and shows a
                                                // prompt; any other value closes it and starts the
                                                // post.
                                                channelId = channelDialog
                                                        .getType();
                                                if (channelId == 0) {
                                                    // 发布频道
                                                    UiUtils.showMessage(
                                                            ShowPutianPostNewsActivity.this,
                                                            "请选择发布频道！");
                                                } else {
                                                    channelDialog.dismiss();
                                                    if (Build.VERSION.SDK_INT < 11) {
                                                        // App.directPost picks the route: true uploads from
                                                        // this screen through PostNewsTask, false caches the
                                                        // post and hands it to the service in submitPost.
                                                        if (App.directPost) {
                                                            new PostNewsTask(
                                                                    ShowPutianPostNewsActivity.this,
                                                                    R.string.posting_data,
                                                                    R.string.posting_data_fail)
                                                                    .execute();
                                                        } else {
                                                            submitPost();
                                                        }
                                                    } else {
                                                        if (App.directPost) {
                                                            new PostNewsTask(
                                                                    ShowPutianPostNewsActivity.this,
                                                                    R.string.posting_data,
                                                                    R.string.posting_data_fail)
                                                                    .executeOnExecutor(threadPool);
                                                        } else {
                                                            submitPost();
                                                        }
                                                    }
                                                }
                                            }
                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                channelDialog.dismiss();
                                            }
                                        });
                                channelDialog.setCanceledOnTouchOutside(true);
                            }
                            channelDialog.show();
                        }
                    } else {
                        // Without a logged-in user the login screen opens and the draft stays on
                        // this screen.
                        Intent intent = new Intent(
                                ShowPutianPostNewsActivity.this, Login.class);
                        UiUtils.startIntent(ShowPutianPostNewsActivity.this,
                                intent);
                        UiUtils.showMessage(ShowPutianPostNewsActivity.this,
                                "请先登录！");
                    }
                }

                break;
            // A null or non-empty shared photo list makes the icon only toggle the thumbnail grid
            // and hide the keyboard; only an empty list opens the album picker.
            case R.id.select_picture_iv:
                // 选择图片
                if (SelectedPhotos.paths == null || SelectedPhotos.paths.size() != 0) {
                    // 显示缩略图
                    if (photoGrid.getVisibility() == View.GONE) {
                        // 显示
                        photoGrid.setVisibility(View.VISIBLE);
                        photoGrid.startAnimation(slideInAnimation);
                    } else {
                        // 隐藏
                        photoGrid.startAnimation(slideOutAnimation);
                    }
                    if (UiUtils.isKeyboardActive(titleEdit)) {// 隐藏软键盘
                        UiUtils.hideKeyboard(titleEdit);
                    }
                } else {
                    // 从相册选择
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // Storage must be mounted, or the tap does nothing. RxPermissions' request
                        // emits a single Boolean that is true only when all three permissions are
                        // granted.
                        new RxPermissions(ShowPutianPostNewsActivity.this)
                                .request("android.permission.CAMERA",
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE")
                                .subscribe(
                                        new EmptyObserver() {

                                            @Override
                                            public void onNext(Object result) {
                                                onPermissionResult((Boolean) result);
                                            }

                                            /**
                                             * 获取相机相关权限的结果
                                             *
                                             * @param granted
                                             */
                                            public void onPermissionResult(Boolean granted) {
                                                if (granted) {
                                                    // Sets the picker cap to nine before launch; request
                                                    // code 8888 brings control back to onActivityResult,
                                                    // and onResume then rebuilds the grid from
                                                    // SelectedPhotos.paths.
                                                    App.photoPickLimit = 9;
                                                    UiUtils.startIntentForResult(ShowPutianPostNewsActivity.this, new Intent(ShowPutianPostNewsActivity.this, PhotoShowActivity.class), 8888);
                                                } else {
                                                    UiUtils.showMessage(ShowPutianPostNewsActivity.this, getString(R.string.permission_err, "照相机相关"));
                                                }
                                            }
                                        });
                    }
                }
                break;
            case R.id.soft_keyboard_iv:
                // 输入法键盘
                if (photoGrid.getVisibility() == View.VISIBLE) {
                    // 隐藏
                    photoGrid.startAnimation(slideOutAnimation);
                }
                // The grid slides away before the keyboard is toggled, so the two are not both
                // shown.
                UiUtils.toggleKeyboard(ShowPutianPostNewsActivity.this);
                break;
            case R.id.tack_photo_iv:
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    new RxPermissions(ShowPutianPostNewsActivity.this)
                            .request("android.permission.CAMERA",
                                    "android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                            .subscribe(
                                    new EmptyObserver() {

                                        @Override
                                        public void onNext(Object result) {
                                            onPermissionResult((Boolean) result);
                                        }

                                        /**
                                         * 获取相机相关权限的结果
                                         *
                                         * @param granted
                                         */
                                        public void onPermissionResult(Boolean granted) {
                                            if (granted) {
                                                // The callback stores the output path in
                                                // capturedPhotoPath; onActivityResult needs it there
                                                // when the camera returns, so it must be set before
                                                // the result arrives.
                                                CameraUtil.takePhoto(ShowPutianPostNewsActivity.this, new CameraUtil.CaptureCallback() {
                                                    @Override
                                                    public void onCaptured(String path) {
                                                        capturedPhotoPath = path;
                                                    }
                                                });
                                            } else {
                                                UiUtils.showMessage(ShowPutianPostNewsActivity.this, getString(R.string.permission_err, "照相机相关"));
                                            }
                                        }
                                    });
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Output path of the last camera launch; when it is empty or null, onActivityResult ignores a
     * capture result.
     */
    private String capturedPhotoPath;

    /**
     * Opens the full-screen pager at position over the selected photos. The content list repeats
     * the trimmed title once per photo, e.g. three photos give three copies, so both lists line up
     * by index; had_save is passed as 0.
     */
    public void openImagePager(int position) {
        ArrayList<String> imageContentList = new ArrayList<String>();
        for (String imagePath : SelectedPhotos.paths) {
            imageContentList.add(titleEdit.getText().toString().trim());
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putStringArrayListExtra("images",
                (ArrayList<String>) SelectedPhotos.paths);
        intent.putStringArrayListExtra("content", imageContentList);
        intent.putExtra("image_index", position);
        intent.putExtra("had_save", 0);
        UiUtils.startIntent(this, intent);
    }

    public void confirmDeleteImage(final int position) {
        // Positions at or past the end of SelectedPhotos.paths are ignored, which covers the grid
        // placeholder: with three photos the grid has four cells, and position 3 opens no dialog.
        if (position < SelectedPhotos.paths.size()) {
            // 确认是否删除选中的照片
            deleteDialog = new InputDialog(ShowPutianPostNewsActivity.this,
                    "确定删除该图片吗？", "", "", "", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removing from the shared list first and then rebuilding imagePaths
                            // keeps the count badge, the grid and the list sent on post in step.
                            SelectedPhotos.paths.remove(position);
                            if (SelectedPhotos.paths.size() > 0) {
                                imageNumText.setVisibility(View.VISIBLE);
                                imageNumText
                                        .setText(SelectedPhotos.paths.size() + "");
                            } else {
                                imageNumText.setVisibility(View.GONE);
                                imageNumText.setText("0");
                            }
                            imagePaths.clear();
                            imagePaths.addAll(SelectedPhotos.paths);
                            if (imagePaths.size() < 9) {
                                imagePaths.add("");
                            }
                            photoAdapter.notifyDataSetChanged();
                            deleteDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
            deleteDialog.show();
        }
    }

    /**
     * 按返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it always passes through the discard check instead of closing
        // the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        // Keys other than back are passed to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CameraUtil.REQUEST_CAPTURE:
                // 从相机拍照
                try {
                    // A cancelled capture or an empty captured path adds nothing.
                    if (resultCode == RESULT_OK && !TextUtils.isEmpty(capturedPhotoPath)) {
                        // A capture is refused once nine photos are held;
                        // ImageUtil.handleCapturedImage processes the file before its path joins
                        // the list, and any exception is only printed.
                        if (SelectedPhotos.paths == null || SelectedPhotos.paths.size() < 9) {
                            ImageUtil.handleCapturedImage(capturedPhotoPath);
                            SelectedPhotos.paths.add(capturedPhotoPath);
                            imagePaths.clear();
                            imagePaths.addAll(SelectedPhotos.paths);
                            if (imagePaths.size() < 9) {
                                imagePaths.add("");
                            }
                            photoAdapter.notifyDataSetChanged();
                        } else {
                            // 限制上传9张图片
                            UiUtils.showMessage(ShowPutianPostNewsActivity.this, "最多只能上传9张图片！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Album picker result: the grid is only made visible here, and its contents are
            // rebuilt by onResume, which runs after this method.
            case 8888: {
                if (photoGrid.getVisibility() == View.GONE) {
                    // 显示
                    photoGrid.setVisibility(View.VISIBLE);
                    photoGrid.startAnimation(slideInAnimation);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stops at the first failed check and shows its message: the title must be non-blank and at
     * most 20 characters counted before trimming (e.g. "  abc" counts 5), the content non-blank,
     * and the shared photo list non-empty when it exists. A null list passes.
     */
    private boolean validateInput() {
        if (titleEdit.getText() == null
                || titleEdit.getText().toString().trim().equals("")
                || titleEdit.getText().toString().length() > 20) {
            UiUtils.showMessage(this, "请输入标题(20字以内)");
            return false;
        } else if (contentEdit.getText() == null
                || contentEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(this, "请输入内容");
            return false;
        } else if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() <= 0) {
            UiUtils.showMessage(this, "请选择图片！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 记录帖子并启动服务提交
     */
    private void submitPost() {
        // For a vote only the result flag is set. Otherwise channels 1 to 4 map to App.postChannel
        // 1 to 4, or to 5 to 8 when posting into a topic, e.g. channel 2 with topicId 9 gives 6;
        // any other channelId leaves App.postChannel as it was but still sets App.needRefresh.
        if (voteId != 0) {
            setResult(RESULT_OK);
        } else {
            if (channelId == 1) {
                if (topicId == 0) {
                    App.postChannel = 1;
                } else {
                    App.postChannel = 5;
                }
            } else if (channelId == 2) {
                if (topicId == 0) {
                    App.postChannel = 2;
                } else {
                    App.postChannel = 6;
                }
            } else if (channelId == 3) {
                if (topicId == 0) {
                    App.postChannel = 3;
                } else {
                    App.postChannel = 7;
                }
            } else if (channelId == 4) {
                if (topicId == 0) {
                    App.postChannel = 4;
                } else {
                    App.postChannel = 8;
                }
            }
            App.needRefresh = true;
        }
        // A local copy of the post is built for App.postCache and the service: type 1, the user ID
        // as id, zero visits and replies, display time "刚刚", is_bd true and sendStatus 1. The post
        // time is the millisecond clock cast to int.
        ShowPutianMainBO bo = new ShowPutianMainBO();
        bo.setType(1);
        bo.setCid(channelId);
        bo.setTitle(titleEdit.getText().toString().trim());
        bo.setContent(contentEdit.getText().toString().trim());
        bo.setUserName(App.currentUser.getUserName());
        bo.setId(App.currentUser.getUserId());
        bo.setVisitNum(0);
        bo.setPostTime((int) (System.currentTimeMillis()));
        bo.setReplyCount(0);
        bo.setPostTimeFormat("刚刚");
        bo.setIs_bd(true);
        bo.setPost_faild(false);
        bo.setIsNiming(anonymous);
        bo.setGroup_id(topicId);
        bo.setSendStatus(1);
        // 内容或图片有变化时生成新的序列号
        if (isNewPostContent()) {
            postSeq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
        }
        // When nothing changed since the last attempt, postSeq keeps its earlier value, so a
        // resend of the same content carries the same seq.
        bo.setSeq(postSeq);
        // Paths 0 to 8 fill thumbnail slots 1 to 9 in order; any path past the ninth is not
        // stored.
        for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
            switch (i) {
            case 0:
                bo.setThumbnailUrl(SelectedPhotos.paths.get(i));
                break;
            case 1:
                bo.setThumbnailUrl2(SelectedPhotos.paths.get(i));
                break;
            case 2:
                bo.setThumbnailUrl3(SelectedPhotos.paths.get(i));
                break;
            case 3:
                bo.setThumbnailUrl4(SelectedPhotos.paths.get(i));
                break;
            case 4:
                bo.setThumbnailUrl5(SelectedPhotos.paths.get(i));
                break;
            case 5:
                bo.setThumbnailUrl6(SelectedPhotos.paths.get(i));
                break;
            case 6:
                bo.setThumbnailUrl7(SelectedPhotos.paths.get(i));
                break;
            case 7:
                bo.setThumbnailUrl8(SelectedPhotos.paths.get(i));
                break;
            case 8:
                bo.setThumbnailUrl9(SelectedPhotos.paths.get(i));
                break;
            default:
                break;
            }
        }
        // The post is cached and attached to the service intent as the info extra before the
        // shared list is cleared; the object already holds the path strings.
        App.postCache.add(bo);
        // 启动服务提交图说莆田帖子
        Intent postIntent = new Intent(ShowPutianPostNewsActivity.this, ShowPutianPostIntentService.class);
        postIntent.putExtra("info", bo);
        startService(postIntent);
        // Clearing the shared list and the snapshot means the next compose starts empty and gets a
        // new seq.
        if (SelectedPhotos.paths != null) {
            SelectedPhotos.paths.clear();
        }
        resetDraft();
        UiUtils.showMessage(this, " 感谢您的发帖。");
        UiUtils.closeActivity(this);
    }

    /**
     * Field initializers run when the task is constructed in the click handler on the UI thread,
     * so title and content are captured then, and later edits do not change what is sent.
     */
    private class PostNewsTask extends LoadingTask {
        private String postTitle = titleEdit.getText().toString().trim();
        private String postContent = contentEdit.getText().toString().trim();

        public PostNewsTask(Context context, int showMsgId, int errMsgId) {
            super(context, showMsgId, errMsgId);
        }

        @Override
        public void onResult(Object result) {
            handlePostResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendPost(params);
        }

        protected ResultBO sendPost(Object... params) {
            ResultBO resultBO = null;
            // Request fields in the names the postNews call is encoded with; isShare is always 0.
            Map<String, Object> postParams = new HashMap<String, Object>();
            postParams.put("cid", channelId);
            postParams.put("title", postTitle);
            postParams.put("content", postContent);
            postParams.put("userId", App.currentUser.getUserId());
            postParams.put("isShare", 0);
            postParams.put("isAnonymous", anonymous);
            postParams.put("group_id", topicId);
            postParams.put("vote_id", voteId);
            Map<String, File> picFiles = new HashMap<String, File>();
            // Each photo is recompressed at quality 70 into a file named by the current
            // millisecond and the source extension. A photo whose compression throws
            // FileNotFoundException or returns an empty name is left out, and keys keep the source
            // index, e.g. attachs0 and attachs2 if the second failed.
            if (SelectedPhotos.paths.size() > 0) {
                for (int iLoop = 0; iLoop < SelectedPhotos.paths.size(); iLoop++) {
                    String fileType = ImageUtil
                            .getExtension(SelectedPhotos.paths.get(iLoop));
                    String tempFileName = null;
                    try {
                        tempFileName = ImageUtil.compressImage(
                                SelectedPhotos.paths.get(iLoop),
                                System.currentTimeMillis() + "." + fileType, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(tempFileName)) {
                        File tempPicFile = new File(tempFileName);
                        picFiles.put("attachs" + iLoop, tempPicFile);
                    }
                }
            }
            // Same seq rule as submitPost; when isNewPostContent returns true it also stores the
            // current values as the new snapshot.
            if (isNewPostContent()) {
                // 内容或图片有更改时，产生一个新的postSeq
                postSeq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                postParams.put("seq", postSeq);
            } else {
                postParams.put("seq", postSeq);
            }
            String url = ApiClient.buildUrl(ServiceInterface.postNews);
            String json = ApiHelper.postMultipart(url, RequestEncoder.encode(
                    ServiceInterface.postNews, postParams), picFiles);
            // An empty response only closes progressDialog on the UI thread; parsing still runs,
            // and its result goes to handlePostResult.
            if (TextUtils.isEmpty(json)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            resultBO = ApiHelper.fromJson(json, ResultBO.class);
            // The compressed temp files are deleted once the response has been parsed, whether or
            // not the post succeeded.
            for (Map.Entry<String, File> picFilesSet : picFiles.entrySet()) {
                if (picFilesSet != null) {
                    picFilesSet.getValue().delete();
                }
            }
            picFiles.clear();
            return resultBO;
        }

        /**
         * Any parsed response clears the snapshot, so a retry after a server-side refusal gets a
         * new seq, while a null result keeps it and a resend of unchanged content reuses the seq.
         * A positive resultId is success, -10 opens Login, and other values only show the server's
         * message.
         */
        public void handlePostResult(ResultBO resultBO) {
            if (resultBO != null) {
                resetDraft();
                if (resultBO.getResultId() > 0) {
                    UiUtils.showMessage(ShowPutianPostNewsActivity.this,
                            resultBO.getResultMsg());
                    UiUtils.hideKeyboard(titleEdit);
                    if(voteId != 0){
                        setResult(RESULT_OK);
                    }else{
	                    // Same channel mapping as submitPost, applied only after a successful
	                    // upload.
	                    if (channelId == 1) {
	                        if(topicId == 0){
	                          App.postChannel = 1;
	                        }else{
	                    	  App.postChannel = 5;
	                        }
	                    } else if(channelId == 2)
	                    {
	                        if(topicId == 0){
	                            App.postChannel = 2;
	                        }else{
	                      	  App.postChannel = 6;
	                        }
	                    }else if(channelId == 3)
	                    {
	                        if(topicId == 0){
	                            App.postChannel = 3;
	                        }else{
	                      	  App.postChannel = 7;
	                        }
	                    }else if(channelId == 4)
	                    {
	                        if(topicId == 0){
	                            App.postChannel = 4;
	                        }else{
	                      	  App.postChannel = 8;
	                        }
	                    }
	                    App.needRefresh = true;
                    }
                    // Closing the screen and clearing the shared list happen only on success, so a
                    // failed upload keeps the photos for another try.
                    UiUtils.closeActivity(ShowPutianPostNewsActivity.this);
                    if (SelectedPhotos.paths != null) {
                        SelectedPhotos.paths.clear();
                    }
                } else {
                    UiUtils.showMessage(ShowPutianPostNewsActivity.this,
                            resultBO.getResultMsg());
                    if (resultBO.getResultId() == -10) {
                        // 未登录
                        UiUtils.startIntent(ShowPutianPostNewsActivity.this,
                                new Intent(ShowPutianPostNewsActivity.this,
                                        Login.class));
                    }
                }
            } else {
                UiUtils.showMessage(ShowPutianPostNewsActivity.this,
                        "服务器繁忙，请重试！");
            }
        }
    }

    /**
     * Snapshot of the last attempted post; isNewPostContent compares against it and resetDraft
     * clears it.
     */
    private String lastTitle;
    private String lastContent;
    private int lastAnonymous;
    private ArrayList<String> lastImagePaths = new ArrayList<String>();
    /**
     * 发帖序列号，内容未变时沿用原来的
     */
    private String postSeq;
    private int pendingPostState = 0;
    /**
     * Returns false only when a snapshot exists and title, content, anonymity and photo list all
     * match it; otherwise it stores the current values and returns true. After resetDraft, the
     * null lastTitle makes the next call return true.
     */
    private boolean isNewPostContent() {
        if (lastTitle != null && lastTitle.equals(titleEdit.getText().toString().trim())
                && lastContent != null && lastContent.equals(contentEdit.getText().toString().trim())
                && lastAnonymous == anonymous && !imagesChanged()) {
            return false;
        }
        lastTitle = titleEdit.getText().toString().trim();
        lastContent = contentEdit.getText().toString().trim();
        lastAnonymous = anonymous;
        lastImagePaths.clear();
        lastImagePaths.addAll(SelectedPhotos.paths);
        return true;
    }
    private String draftText = "";
    /**
     * Clears the snapshot so the next isNewPostContent call returns true and a new seq is
     * generated.
     */
    private void resetDraft() {
        lastTitle = null;
        lastContent = null;
        lastAnonymous = 0;
        pendingPostState = 0;
        lastImagePaths.clear();
    }
    /**
     * Compares sizes and then the paths index by index, so the same photos in a new order count as
     * a change, e.g. [a, b] against [b, a].
     */
    private boolean imagesChanged() {
        if (lastImagePaths.size() != SelectedPhotos.paths.size()) {
            return true;
        } else {
            for (int iLoop = 0; iLoop < lastImagePaths.size(); iLoop++) {
                if (!lastImagePaths.get(iLoop).equals(SelectedPhotos.paths.get(iLoop))) {
                    return true;
                }
            }
        }
        return false;
    }
}
