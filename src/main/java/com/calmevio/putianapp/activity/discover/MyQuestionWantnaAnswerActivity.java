/*
 * Lets the user add a follow-up to an earlier suggestion: up to 500 characters of text plus up to
 * nine screenshots, posted as one multipart request. Images reach this screen through the shared
 * SelectedPhotos.paths list, which onResume and onActivityResult copy into imagePaths for the grid
 * adapter. Submitting runs PostSuggestTask. It compresses each image to a temp file, attaches a
 * request sequence that needsNewSeq keeps when nothing changed, and on success returns the text,
 * the time and the server image URLs with result code 8.
 */
package com.calmevio.putianapp.activity.discover;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MyHistroyImgsBO;
import com.calmevio.putianapp.model.MyHistroySuggestBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 追问：补充问题描述和截图
 */

public class MyQuestionWantnaAnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Once the text is longer than this many characters, the watcher turns it red and disables the
     * submit button.
     */
    public static final int MAX_CONTENT_LENGTH = 500;
    private EditText contentEdit;
    /**
     * Local paths shown in the grid and uploaded in this order; kept alongside
     * SelectedPhotos.paths as a separate list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private TextView postPhotoView;
    private GridView gridView;
    private TextView wordCountView; // 剩余输入字数显示
    private ImageGridAdapter imageAdapter;
    private TitleBar titleBar;
    private Timer timer; // 定时器执行弹出软键盘操作
    /**
     * Read from the "suggest_id" extra, 0 when absent, and sent as parent_id so the post is
     * attached to that suggestion.
     */
    private int suggestId; // 建议ID
    private DisplayMetrics displayMetrics;
    private ConfirmDialog loadingDialog7;
    // 上传数据相关属性
    private String pendingCameraPath = ""; // 拍照拍摄的图片路径
    /**
     * Sent as "seq"; kept across submit taps and replaced only when needsNewSeq reports that the
     * text or images changed.
     */
    private String requestSeq; // 请求序列号
    private int selectedIndex = -1;
    /**
     * Snapshot of the images at the last submit attempt, compared by isImageListChanged; cleared
     * by clearDraftState once the server answers.
     */
    private ArrayList<String> lastImagePaths = new ArrayList<>();
    /**
     * Trimmed text at the last submit attempt; null means nothing is recorded, which forces a new
     * sequence.
     */
    private String lastSubmittedContent;
    private InputDialog confirmDialog; // 移除图片确定框

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        suggestId = getIntent().getIntExtra("suggest_id", 0);
        // Text and images are restored before the layout is built, so that initViews can put the
        // saved text back into the edit box.
        if (savedInstanceState != null) {
            savedContent = savedInstanceState.getString("content");
            ArrayList<String> imgs = savedInstanceState.getStringArrayList("imageList");
            if (imgs != null && imgs.size() > 0) {
                imagePaths.addAll(imgs);
            }
        }

        // The views must exist before initTitleBar and initViews look them up, and
        // contentEdit is only assigned inside initViews.
        setContentView(R.layout.my_question_edit_answer);
        // 获取屏幕信息
        displayMetrics = new DisplayMetrics();
        // The metrics are read before initViews, which passes them to the image grid adapter.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initTitleBar();
        initViews();

        // Focus is requested first so the delayed task below has a focused field to open the
        // keyboard for.
        contentEdit.requestFocus();
        // 定时器执行弹出软键盘
        timer = new Timer();
        // The 300 ms delay gives the window time to attach before showSoftInput is called; the
        // task runs on the Timer's own thread, and onDestroy cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 相册有已选图片时用其替换当前列表，否则把当前图片同步到全局已选列表
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            imagePaths.clear(); // 先清空该数组，然后从新的数组填充数据
            imagePaths.addAll(SelectedPhotos.paths);
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            // When the shared list is empty but this screen already holds images, for example ones
            // restored from saved state, they are pushed into SelectedPhotos.paths so the
            // nine-image checks in onClick and onActivityResult count them.
            if (imagePaths != null && imagePaths.size() > 0) {
                if (SelectedPhotos.paths == null) {
                    SelectedPhotos.paths = new ArrayList<>();
                }
                SelectedPhotos.paths.addAll(imagePaths);
            }
        }
    }

    // 初始化标题栏
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("追问", this);
        titleBar.setBackButton(this);
        // 设置右边图标样式
        titleBar.setRightButton(this, this, R.drawable.titlebar_icon_share_style_);
    }

    // 初始化输入框和图片栏
    private void initViews() {
        // 获取待输入内容
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // 超出最大长度后会红色显示输入的内容
                int numLeft = 0;
                // Worked example: 480 characters leave 20 and show "还可以输入20个字". At 510 characters
                // the text turns red, submit is disabled and numLeft stays 0, so the counter never
                // goes negative.
                int content_leng = contentEdit.length();
                if (content_leng <= MAX_CONTENT_LENGTH) {
                    numLeft = MAX_CONTENT_LENGTH - content_leng;
                    contentEdit.setTextColor(Color.parseColor("#666666"));
                    if (!titleBar.rightButton.isEnabled()) {
                        titleBar.rightButton.setEnabled(true);
                    }
                } else {
                    contentEdit.setTextColor(Color.RED);
                    if (titleBar.rightButton.isEnabled()) {
                        titleBar.rightButton.setEnabled(false);
                    }
                }

                // An empty box also disables submit even though it is under the limit, in line
                // with isContentValid, which rejects blank text.
                if (contentEdit.length() == 0) {
                    titleBar.rightButton.setEnabled(false);
                }
                if (wordCountView != null) {
                    wordCountView.setText("还可以输入" + numLeft + "个字");
                }
            }
        });

        // Setting the restored text fires the watcher above, but wordCountView is still null at
        // this point, so the counter text is first filled on a later edit.
        if (!TextUtils.isEmpty(savedContent)) {
            contentEdit.setText(savedContent);
            contentEdit.setSelection(contentEdit.length());
        }
        // 添加图片
        postPhotoView = (TextView) findViewById(R.id.post_photo);
        postPhotoView.setText(Html.fromHtml("<u>上传截图</u>"));
        postPhotoView.setOnClickListener(this);

        // 剩余可输入的字数显示
        wordCountView = (TextView) findViewById(R.id.wenzi_num);
        // 添加截图栏
        gridView = (GridView) findViewById(R.id.grid_view);
        // Built after onCreate has filled displayMetrics.
        imageAdapter = new ImageGridAdapter(this, imagePaths, displayMetrics);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caption list gets one copy of the trimmed text per image, so it has one
                // entry for every image index passed to ImagePagerActivity.
                ArrayList<String> contents = new ArrayList<String>();
                for (String url : imagePaths) {
                    contents.add(contentEdit.getText().toString().trim());
                }
                Intent intent = new Intent(MyQuestionWantnaAnswerActivity.this, ImagePagerActivity.class);

                intent.putStringArrayListExtra("images", imagePaths);
                intent.putStringArrayListExtra("content", contents);
                intent.putExtra("image_index", position);
                intent.putExtra("had_save", 0);

                UiUtils.startIntent(MyQuestionWantnaAnswerActivity.this, intent);
            }
        });

        // 长按删除图片
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions past the end of the list are ignored but still return true, which
                // consumes the long press so the item click listener does not also fire.
                if (position < imagePaths.size()) {
                    confirmDialog = new InputDialog(MyQuestionWantnaAnswerActivity.this, "确定删除该图片吗？",
                            "", "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the same index from both lists, which relies on them holding
                            // the same paths in the same order.
                            imagePaths.remove(position);
                            SelectedPhotos.paths.remove(position);
                            imageAdapter.notifyDataSetChanged();
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
                return true;
            }
        });
        // Runs after the restored text has already fired the watcher, so the submit button starts
        // disabled even when text was restored, until the next edit.
        titleBar.rightButton.setEnabled(false);
    }

    // 保存输入的回复内容
    private String savedContent;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The trimmed text and the current paths are what onCreate restores under these same keys.
        outState.putString("content", contentEdit.getText().toString().trim());
        outState.putStringArrayList("imageList", imagePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_photo:
                // The nine-image limit here is checked against the shared list, not against
                // imagePaths.
                if (SelectedPhotos.paths.size() >= 9) {
                    UiUtils.showMessage(this, "最多只能上传9张图片！");
                    return;
                }
                // 申请权限
                RxPermissions rxPermission = new RxPermissions(this);
                // RxPermissions emits one Boolean for the whole request, true only when all three
                // permissions are granted.
                rxPermission.request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(Object o) {
                        handlePermission((Boolean) o);
                    }

                    // 处理权限
                    public void handlePermission(Boolean granted) {
                        if (granted) {

                            // App.photoPickLimit is set to 9 before the album opens, and the album
                            // screen reads it from there.
                            App.photoPickLimit = 9;
                            final Intent intent = new Intent(MyQuestionWantnaAnswerActivity.this, PhotoAlbumShowActivity.class);
                            // Request code 99 is matched in onActivityResult, which expects result
                            // code 9999 and a "capturePath" extra.
                            UiUtils.startIntentForResult(MyQuestionWantnaAnswerActivity.this, intent, 99);
                        } else {
                            // 没有权限时提示
                            UiUtils.showMessage(MyQuestionWantnaAnswerActivity.this,
                                    getString(R.string.permission_err, "照相机相关"));
                        }
                    }
                });
                break;
            case R.id.right_titlebar_layout:
                // Blank text only shows a prompt and sends nothing.
                if (isContentValid()) {
                    // 上传数据
                    new PostSuggestTask(this, R.string.posting_data, R.string.posting_data_fail).execute();
                }
                break;
            default:
                break;
        }
    }

    // 获取图片路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent requestData) {
        super.onActivityResult(requestCode, resultCode, requestData);
        switch (requestCode) {
            case 99:
                // Only result code 9999 with data is accepted. The path is appended to the shared
                // list first, and imagePaths is then rebuilt from it so both lists keep the same
                // order.
                if (resultCode == 9999 && requestData != null) {
                    try {
                        String path = requestData.getStringExtra("capturePath");
                        if (!TextUtils.isEmpty(path)) {
                            if (SelectedPhotos.paths.size() >= 9) {
                                UiUtils.showMessage(this, "最多只能上传9张图片！");
                                return;
                            }
                            SelectedPhotos.paths.add(path);
                            imagePaths.clear(); // 先清空该数组，然后从新的数组填充数据
                            imagePaths.addAll(SelectedPhotos.paths);
                            imageAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1000: // 选择图片
                // This branch adds only to the local list, not to SelectedPhotos.paths.
                if (resultCode == RESULT_OK && requestData != null) {
                    String path = TextAndTimeUtils.getFilePathFromUri(this, requestData.getData());
                    if (imagePaths != null && imagePaths.size() >= 9) {
                        UiUtils.showMessage(this, "最多只能上传9张图片！");
                        return;
                    }
                    imagePaths.add(path);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case 1100: // 拍摄照片
                try {
                    // Appends the same path to both lists, keeping them parallel, after checking
                    // the local count against nine.
                    if (resultCode == RESULT_OK && pendingCameraPath != null) {
                        if (imagePaths != null && imagePaths.size() >= 9) {
                            UiUtils.showMessage(this, "最多只能上传9张图片！");
                            return;
                        }
                        imagePaths.add(pendingCameraPath);
                        // 存入全局变量
                        SelectedPhotos.paths.add(pendingCameraPath);
                        imageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    // 判断内容是否有效
    private boolean isContentValid() {
        // Whitespace-only text counts as empty because it is trimmed before the comparison.
        if (contentEdit.getText() == null
                || contentEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(this, "请填写问题描述！");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 清空已提交内容的记录
     */
    private void clearDraftState(){
        // With lastSubmittedContent null, the next needsNewSeq call reports a change, so the
        // following post gets a fresh sequence.
        lastSubmittedContent = null;
        lastImagePaths.clear();
    }
    /**
     * 判断内容或图片是否变化，变化时记录当前内容并需要新的序列号
     */
    private boolean needsNewSeq() {
        // Returns true and records the current text and images when nothing is recorded yet or
        // when either differs from the record; returns false for an identical repeat. Example: an
        // unchanged retap after an attempt that produced no server result sends the same sequence
        // again.
        boolean flag = true;
        if (lastSubmittedContent == null ||
                !lastSubmittedContent.equals(contentEdit.getText().toString().trim()) || isImageListChanged()) {
            lastSubmittedContent = contentEdit.getText().toString().trim();
            lastImagePaths.clear();
            lastImagePaths.addAll(imagePaths);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Compares the sizes first, then each element in order, so the same images in a new order
     * count as a change.
     */
    private boolean isImageListChanged() {
        if (lastImagePaths.size() != imagePaths.size()) {
            return true;
        }
        for (int i = 0; i < lastImagePaths.size(); i++) {
            if (!lastImagePaths.get(i).equals(imagePaths.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发布追问内容和图片
     */
    private class PostSuggestTask extends LoadingTask {

        /**
         * Captured in the constructor, which runs on the UI thread from onClick, so the background
         * work posts the text exactly as it was at tap time.
         */
        private String questionTxt; // 问题详情

        public PostSuggestTask(Context context, int w, int f) {
            super(context, w, f);
            questionTxt = contentEdit.getText().toString().trim();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return postSuggest(params);
        }

        @Override
        public void onResult(Object result) {
            handleResult((ResultBO) result);
        }

        /**
         * Builds the form fields, compresses each image, posts everything, and then deletes the
         * temp files whatever the response was.
         */
        protected ResultBO postSuggest(Object... params) {
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("parent_id", suggestId);
            requestParams.put("content", questionTxt);
            Map<String, File> files = new HashMap<>();
            String fward;
            String base64Image;
            if (MyQuestionWantnaAnswerActivity.this.imagePaths.size() > 0) {
                for (int i = 0; i < MyQuestionWantnaAnswerActivity.this.imagePaths.size(); ++i) {
                    // fward holds the file extension here and is reused later for the raw response
                    // body.
                    fward = ImageUtil.getImageExtension(MyQuestionWantnaAnswerActivity.this.imagePaths.get(i));
                    try {
                        // compressImage at quality 70 returns a path to the compressed copy, named
                        // by the current milliseconds plus the original extension; a missing
                        // source file makes this image be skipped.
                        base64Image = ImageUtil.compressImage(MyQuestionWantnaAnswerActivity.this.imagePaths.get(i), System.currentTimeMillis() + "." + fward, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        base64Image = null;
                    }
                    if (base64Image != null) {
                        // Keys follow the image index, so a skipped image leaves a gap, for
                        // example attachs0 and attachs2.
                        files.put("attachs" + i, new File(base64Image));
                    }
                }
            }
            // 判断是否需要重新生成序列号（用于防止重复上传图片数据）
            if (needsNewSeq()) {
                // The sequence joins a timestamp, the current user's id and a random code.
                MyQuestionWantnaAnswerActivity.this.requestSeq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                requestParams.put("seq", requestSeq); // 追加序列号
            } else {
                requestParams.put("seq", requestSeq);
            }
            fward = ApiHelper.postMultipart(ApiClient.buildUrl(ServiceInterface.addSuggest)
                    , RequestEncoder.encode(ServiceInterface.addSuggest, requestParams),files);
            ResultBO result = ApiHelper.fromJson(fward, ResultBO.class);
            // 删除压缩后的临时图片文件
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (entry != null) {
                    // Runs after the response is parsed, so the compressed copies are removed
                    // whether or not the post succeeded; only the files in this map are deleted.
                    entry.getValue().delete();
                }
            }
            files.clear();
            return result;
        }

        public void handleResult(ResultBO result) {
            ArrayList<String> urlList;
            if (result != null) {
                // 清空已提交内容的记录
                clearDraftState();
                if (result.getResultId() > 0) {
                    // The result data is parsed to collect the uploaded image URLs; when there are
                    // none, the "imgs" extra is null.
                    MyHistroySuggestBO suggestBO = ApiHelper.fromJson(result.getResultData(), MyHistroySuggestBO.class);
                    if (suggestBO != null &&  suggestBO.imgs != null && suggestBO.imgs.size() > 0){
                        urlList = new ArrayList<>();
                        for (MyHistroyImgsBO imgsBO : suggestBO.imgs){
                            urlList.add(imgsBO.img_url);
                        }
                    } else {
                        urlList = null;
                    }
                    // App.suggestionPosted is set to 1 on success, for use by other screens.
                    App.suggestionPosted = 1;

                        UiUtils.hideKeyboard(contentEdit);
                        UiUtils.showMessage(MyQuestionWantnaAnswerActivity.this, result.getResultMsg());

                        Intent intent = new Intent();
                        intent.putExtra("content", contentEdit.getText().toString().trim());
                        intent.putExtra("create_time", Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis());
                        intent.putStringArrayListExtra("imgs", urlList);
                        // Result code 8 hands the new text, the current time in milliseconds and
                        // the image URLs back to the opening screen.
                        setResult(8, intent);
                        UiUtils.closeActivity(MyQuestionWantnaAnswerActivity.this);
                        // Clearing the shared list keeps a later onResume of this screen from
                        // loading these images again.
                        if(SelectedPhotos.paths != null){
                            SelectedPhotos.paths.clear();
                        }
                } else {
                    UiUtils.showMessage(MyQuestionWantnaAnswerActivity.this, result.getResultMsg());
                    // -10 means the server requires a login, so the login screen opens after the
                    // message.
                    if (result.getResultId() == -10) { // 需要登录
                        UiUtils.startIntent(MyQuestionWantnaAnswerActivity.this, new Intent
                                (MyQuestionWantnaAnswerActivity.this, Login.class));
                    }
                }
            } else {
                UiUtils.showMessage(MyQuestionWantnaAnswerActivity.this, "服务器繁忙，请重试！");
            }

        }
    }
}
