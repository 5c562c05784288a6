/*
 * A screen where the user writes a text reply, attaches an optional image and posts both to the
 * postAskOrAnswer service. initView reads questionId and answerId from the launching intent and
 * picks the title. Images come from the photo picker, which is opened with request code 99. The
 * picker's results land in the static SelectedPhotos.paths list, and onResume copies that list
 * into imagePaths and rebuilds the preview. Submitting checks the login and that something was
 * entered, then runs PostAnswerTask on threadPool; that task compresses the images, posts them as
 * multipart and hands the parsed reply to showResult.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 知莆田：我要回答 / 我要追问 / 我要追答的Activity
 */
public class ZhiPutianWantAnswerActivityNew extends BaseActivity implements View.OnClickListener {
    private TextView titleView;            //标题TextView
    private EditText contentEdit;          //文本内容编辑框
    private DisplayMetrics displayMetrics;   //显示尺寸
    private LinearLayout imageContainer;     //线性布局，显示图片容器
    private ImageView addImageView;          //ImageView，添加新图片
    private Activity activity;
    /**
     * Working copy of the chosen image paths, rebuilt from SelectedPhotos.paths on each onResume;
     * postAnswer and confirmExit use its size to tell whether anything was attached.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private InputDialog confirmDialog;              //确认前，返回或关闭的Dialog
    /**
     * Static, so one cached pool is shared by every instance of this screen; PostAnswerTask runs
     * on it on API 11 and later.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Both ids default to -1 when the extra is missing; an answerId of -1 means a new answer, and
     * any other value marks a follow-up and is sent with the request.
     */
    private int questionId;                    //问题ID
    private int answerId;                      //回答ID
    /**
     * Written by postAnswer on the UI thread before the task starts, then read by PostAnswerTask
     * in the background.
     */
    private String content;                    //回复内容


    @Override
    protected void initView() {
        setContentView(R.layout.activity_zhi_putian_want_answer_activity_new);
        activity = this;
        displayMetrics = new DisplayMetrics();
        // The screen width gathered here is used later by refreshImagePreview to size the preview.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();
        //问题ID，回答ID
        questionId = intent.getIntExtra("questionId", -1);
        answerId = intent.getIntExtra("answerId", -1);
        // Must run before the title branch below, because that branch writes to titleView.
        initViews();//初始化控件

        // With no answerId the title reads as a new answer; otherwise it depends on whether the
        // current user owns the question or the answer, and if neither id matches, the layout's
        // own title stays.
        if (answerId == -1) {
            titleView.setText("我要回答");
        } else {
            // App.currentUser is used here without a null check, unlike in postAnswer.
            if (intent.getIntExtra("questionUserId", -1) == App.currentUser.getUserId()) {
                titleView.setText("我要追问");
            } else if (App.currentUser.getUserId() == intent.getIntExtra("answerUserId", -1)) {
                titleView.setText("我要追答");
            }
        }
        // Clearing here runs before the first onResume, so paths left in the shared list by
        // another screen are not shown on this one.
        if (SelectedPhotos.paths != null) {
            SelectedPhotos.paths.clear();
        }
    }

    /**
     * 初始化控件
     **/
    private void initViews() {
        findViewById(R.id.zhi_wantanswer_title_image_leftback).setOnClickListener(this);
        findViewById(R.id.zhi_wantanswer_title_image_rightsubmit).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.zhi_wantanswer_title_text_titlename);
        contentEdit = (EditText) findViewById(R.id.zhi_wantanswer_edittext_textcontent);
        imageContainer = (LinearLayout) findViewById(R.id.zhi_wananswer_linear_imagecontent);
        addImageView = (ImageView) findViewById(R.id.zhi_wantanswer_image_addimage);
        addImageView.setOnClickListener(this);
    }

    /**
     * 提交回复内容
     */
    private void postAnswer() {
        // Posting needs a logged-in user with a positive id; otherwise the Login screen opens and
        // nothing is sent.
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            content = contentEdit.getText().toString().trim();//获取输入框内容
            // Input is trimmed first, so whitespace-only text with no image counts as empty and
            // nothing is posted.
            if ("".equals(content) && imagePaths.size() == 0) {
                UiUtils.showMessage(activity, "请先输入内容或选择一张图片！");
            } else {
                // Below API 11 the task is started with plain execute; newer systems get the
                // shared threadPool through executeOnExecutor.
                if (Build.VERSION.SDK_INT < 11) {
                    new PostAnswerTask(activity, R.string.posting_data,
                            R.string.posting_data_fail).execute();
                } else {
                    new PostAnswerTask(activity, R.string.posting_data, R.string.posting_data_fail)
                            .executeOnExecutor(threadPool);
                }
            }
        } else {
            /**需要登录 */
            Intent intent = new Intent(activity, Login.class);
            UiUtils.startIntent(activity, intent);
            UiUtils.showMessage(activity, "请先登录");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhi_wantanswer_image_addimage:
                // RxPermissions emits one Boolean for the whole request, which is true only when
                // all three permissions are granted.
                new RxPermissions(activity)
                        .request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(Object value) {
                                onPermission((Boolean) value);
                            }

                            public void onPermission(Boolean isSuccess) {
                                if (isSuccess) {
                                    // The shared App.photoPickLimit is set to 1 just before the
                                    // picker is opened.
                                    App.photoPickLimit = 1;
                                    // The current selection is copied into the shared list before
                                    // the picker opens, so the picker starts from what is already
                                    // attached.
                                    if (SelectedPhotos.paths != null) {
                                        SelectedPhotos.paths.clear();
                                        SelectedPhotos.paths.addAll(imagePaths);
                                    }

                                    Intent intent = new Intent(activity, PhotoAlbumShowActivity.class);
                                    // Request code 99 is the one onActivityResult matches.
                                    UiUtils.startIntentForResult(activity, intent, 99);
                                } else {
                                    UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "照相机相关"));
                                }
                            }
                        });
                break;
            case R.id.zhi_wantanswer_title_image_leftback:
                confirmExit(); //退出确认
                break;
            case R.id.zhi_wantanswer_title_image_rightsubmit:
                postAnswer();
                break;
        }
    }

    /**
     * 重写返回键，强制弹出对话窗确认是否返回退出该页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the default finish does not run and
        // confirmExit alone decides whether the screen closes.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();//退出确认
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 退出确认
     */
    private void confirmExit() {
        String text = contentEdit.getText().toString().trim();
        // With no text and no image the screen closes at once; otherwise the user must confirm
        // discarding the edit.
        if (TextUtils.isEmpty(text) && imagePaths.size() <= 0) {
            UiUtils.closeActivity(activity);
        } else {
            // Kept in a field so the second listener can dismiss the same dialog; the first
            // listener closes the screen instead.
            confirmDialog = new InputDialog(this, "确定放弃此次编辑吗？",
                    "", "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.closeActivity(activity);
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void finish() {
        // Only delegates to the base class; nothing extra happens on finish.
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SelectedPhotos.paths is the shared source of truth; imagePaths is rebuilt from it on
        // every resume, so it picks up whatever the photo picker left there.
        imagePaths.clear();
        imagePaths.addAll(SelectedPhotos.paths);
        refreshImagePreview();
    }

    /**
     * 刷新加载的图片
     */
    private void refreshImagePreview() {
        // Each call starts from an empty container, so calling it again never stacks previews.
        imageContainer.removeAllViews();
        if (imagePaths.size() > 0) {
            addImageView.setVisibility(View.GONE);
            String addImagePath = "file:///" + imagePaths.get(0);
            final RelativeLayout container = new RelativeLayout(this);
            final ImageView imageView = new ImageView(this);
            // The preview and delete button are added only in onLoadingComplete, so a failed or
            // cancelled load leaves the container empty while the add button stays hidden.
            ImageLoaderHelper.displayImageWithListener(addImagePath,
                    imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // The target width is the screen width minus 30 dip, and the height
                            // keeps the bitmap's aspect ratio; for example, if the target width
                            // comes to 990 px, a 1980×1320 bitmap gives a scale of 2.0 and a
                            // height of 1320 / 2.0 = 660 px.
                            float dip = AppUtils.pxToDip(activity, displayMetrics.widthPixels);
                            int addImageWidth = AppUtils.dipToPx(activity, (int) (dip - 30));
                            float scale = (float) bitmap.getWidth() / addImageWidth;
                            DebugLogger.debug("putian", "scale" + scale);
                            int addImageHeight = (int) ((float) bitmap.getHeight() / scale);
                            layoutParams.width = addImageWidth;
                            layoutParams.height = addImageHeight;
                            DebugLogger.debug("putian", "addImageWidth" + addImageWidth);
                            DebugLogger.debug("putian", "addImageHeight" + addImageHeight);
                            layoutParams.setMargins(0, 0, 0, 0);
                            imageView.setLayoutParams(layoutParams);
                            imageView.setAdjustViewBounds(true);
                            imageView.setMaxWidth(addImageWidth);
                            imageView.setMaxHeight(addImageHeight);
                            // The long press and the delete button open the same confirmation, so
                            // either one can remove the image.
                            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    showDeleteImageDialog();
                                    return true;
                                }
                            });
                            // A 20 dp delete icon is pinned to the container's top-right corner,
                            // overlapping the image.
                            ImageView btnDelete = new ImageView(activity);
                            RelativeLayout.LayoutParams deleteBtnLayoutParams = new RelativeLayout.LayoutParams
                                    (AppUtils.dipToPx(activity, 20), AppUtils.dipToPx(activity, 20));
                            deleteBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            deleteBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            btnDelete.setBackgroundResource(R.drawable.iv_delete);
                            btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDeleteImageDialog();
                                }
                            });

                            container.addView(imageView);
                            container.addView(btnDelete, deleteBtnLayoutParams);
                            imageContainer.addView(container);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            DebugLogger.verbose("onLoadingCancelled", "onLoadingCancelled");
                        }
                    });
        } else {
            addImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除预览图片确认对话窗
     */
    private void showDeleteImageDialog() {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
        // Deletion is wired to the negative button, which carries the confirm label; the positive
        // button, labelled cancel, does nothing.
        builder.setMessage("确定删除该图片？").setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This clears both imagePaths and SelectedPhotos.paths, so the next
                        // onResume does not copy the deleted image back in.
                        imagePaths.clear();
                        if (SelectedPhotos.paths != null) {
                            SelectedPhotos.paths.clear();
                        }
                        // The preview is cleared directly here instead of through
                        // refreshImagePreview, because the list it would read is already empty.
                        imageContainer.removeAllViews();
                        addImageView.setVisibility(View.VISIBLE);
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        MessageDialog2 messageDialog = builder.create();
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers request 99, and result code 9999 carries a camera capture path under
        // capturePath. That path is appended to the shared list, and the onResume that follows
        // copies it into imagePaths.
        switch (requestCode) {
            case 99:
                if (resultCode == 9999 && data != null) {
                    // Any exception is only printed, which leaves the shared list unchanged.
                    try {
                        String capturePath = data.getStringExtra("capturePath");
                        if (!TextUtils.isEmpty(capturePath)) {
                            SelectedPhotos.paths.add(capturePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 回答请求
     */
    private class PostAnswerTask extends LoadingTask {
        @Override
        public void onResult(Object result) {
            showResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return postAnswer(params);
        }

        public PostAnswerTask(Context context, int msg, int error) {
            super(context, msg, error);
        }

        protected ResultBO postAnswer(Object... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            // questionId is always sent, and answerId only for follow-ups, which matches the -1
            // convention set in initView.
            map.put("questionId", questionId);
            if (answerId != -1) {
                map.put("answerId", answerId);
            }
            map.put("content", content);
            Map<String, File> maps = new HashMap<String, File>();
            if (imagePaths.size() > 0) {
                // Each image is compressed into a new file named from the current milliseconds and
                // the original extension, with 70 passed to compressImage; the files are keyed
                // attachs0, attachs1 and so on.
                for (int i = 0; i < imagePaths.size(); i++) {
                    String imagePath = imagePaths.get(i);
                    String imageExtension = ImageUtil.getExtension(imagePath);
                    String scalePath = null;
                    try {
                        scalePath = ImageUtil.compressImage(imagePaths.get(i),
                                System.currentTimeMillis() + "." + imageExtension, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // When compression throws FileNotFoundException, scalePath stays null and that
                    // image is skipped without telling the user.
                    if (scalePath != null)
                        maps.put("attachs" + i, new File(scalePath));
                }
            }
            ServiceInterface askUrl = ServiceInterface.postAskOrAnswer;
            String urlStr = ApiClient.buildUrl(askUrl);
            String requestStr = RequestEncoder.encode(askUrl, map);
            // This local content shadows the field; it holds the raw response, not the user's
            // text.
            String content = ApiHelper.postMultipart(urlStr, requestStr, maps);
            // An empty response dismisses the progress dialog on the UI thread; parsing still goes
            // ahead, and showResult reports a null result as the server-busy case.
            if (TextUtils.isEmpty(content)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(content)) {
                content = RequestEncoder.decode(content);
            }
            ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
            // The compressed copies are deleted after the request whatever its outcome; the user's
            // original files are not touched.
            for (Map.Entry<String, File> entry : maps.entrySet()) {
                if (entry != null)
                    entry.getValue().delete();
            }
            maps.clear();
            return result;
        }

        public void showResult(ResultBO result) {
            if (result != null) {
                // A resultId of 1 means success. The caller gets result code 16 with the edited
                // text, the time in seconds and the new answer id; the shared list is cleared and
                // App.postReplied is set.
                if (result.getResultId() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("content", contentEdit.getText().toString());
                    intent.putExtra("date", System.currentTimeMillis() / 1000);
                    try {
                        // When resultData fails to parse, the catch swallows the error, and the
                        // intent is still returned without an answerId.
                        ResultDataBO resultDataBean = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
                        if (resultDataBean != null && resultDataBean.experience_num != 0) {
                            UiUtils.showMessage(activity, result.getResultMsg() + "，+" + resultDataBean.experience_num + "经验值");
                        } else {
                            UiUtils.showMessage(activity, result.getResultMsg());
                        }
                        intent.putExtra("answerId", resultDataBean.answer_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.setResult(16, intent);
                    if (SelectedPhotos.paths != null) {
                        SelectedPhotos.paths.clear();
                    }
                    UiUtils.closeActivity(activity);
                    App.postReplied = true;
                } else {
                    UiUtils.showMessage(activity, result.getResultMsg());
                    // A resultId of -10 shows the server message and then opens Login; the screen
                    // stays open so the draft is kept.
                    if (result.getResultId() == -10) {
                        Intent intent = new Intent(activity, Login.class);
                        UiUtils.startIntent(activity, intent);
                    }
                }
            } else {
                // Reached when no ResultBO could be produced, as with an empty or unparsable
                // response.
                UiUtils.showMessage(activity, "服务器繁忙，请重试！");
            }
        }
    }
}
