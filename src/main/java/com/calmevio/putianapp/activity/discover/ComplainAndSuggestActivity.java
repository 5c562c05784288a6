/*
 * Shows a form where the user writes a complaint or suggestion, attaches up to nine pictures and
 * submits them, above a list of hot questions fetched from the server. Chosen pictures live in the
 * shared static list SelectedPhotos.paths. imagePaths mirrors that list for the grid adapter and
 * adds one trailing empty string as the add slot while fewer than nine pictures are present.
 * onCreate restores saved state, builds the views and requests the hot list; onResume syncs the
 * two picture lists. Submitting runs PostSuggestTask, which compresses and uploads the pictures
 * with a sequence value and resets the form on success.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ComplainSuggestBO;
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
import com.calmevio.putianapp.views.EditTextScrollView;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.MessageDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComplainAndSuggestActivity extends BaseCommonActivity {
    private TitleBar titleBar;
    public LinearLayout questionLayout;
    private ScrollView scrollView;
    /**
     * Parent of both progressLayout and noDataLayout; it is hidden only when a non-empty hot list
     * arrives, so the spinner or the no-data notice stays visible inside it otherwise.
     */
    private LinearLayout loadingNoDataLayout;
    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;
    private EditTextScrollView contentScrollView;
    private EditText contentEdit;
    private TextView postPhotoView;
    private TextView wordCountView;
    private GridView imageGridView;   // 展示图片
    private ComplainImageAdapter imageAdapter; // 图片适配器

    private Button postButton;  // 提交按钮
    private Button historyButton;  // 历史提问按钮

    /**
     * Filled from the hot-question response and never cleared, so fillSuggestionList inflates one
     * row for every entry collected so far.
     */
    private List<ComplainSuggestBO> suggestionList = new ArrayList<>();
    private DisplayMetrics displayMetrics;
    /**
     * Backing list of the grid adapter: every selected picture path in order, plus one empty
     * string as the add slot when the count is below 9. For example, two pictures give ["a", "b",
     * ""].
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private InputDialog confirmDialog;

    /**
     * Limit used only by the text watcher to colour the text and count down; input beyond it is
     * still accepted by the edit box and by validateContent.
     */
    public static final int MAX_TEXT_LENGTH = 500;
    private String placeholderText = "";
    /**
     * Null means no submission is cached, so the next hasContentChanged call reports a change and
     * a fresh sequence is made.
     */
    private String lastContent; // 上一次缓存的内容
    private ArrayList<String> lastImagePaths = new ArrayList<>(); // 上一次缓存的图片
    private String savedContent;
    /**
     * Sequence sent as "seq" with each submission; it is replaced only when hasContentChanged
     * reports new text or pictures, so repeating an identical submission sends the same value.
     */
    private String requestSeq;
    private MessageDialog resultDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores text and images saved in onSaveInstanceState; savedContent is applied to the
        // edit box later in initViews, after the views exist.
        if (savedInstanceState != null) {
            savedContent = savedInstanceState.getString("content");

            ArrayList<String> imagePathsSave = savedInstanceState.getStringArrayList("imageList");
            if (imagePathsSave != null && imagePathsSave.size() > 0) {
                imagePaths.addAll(imagePathsSave);
            }
        }
        setContentView(R.layout.complain_suggest_activity);
        // Screen metrics are read once here and kept for the activity's lifetime.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initTitleBar();
        initViews();

        // The cursor starts in the description box, after any restored text has been placed there
        // by initViews.
        contentEdit.requestFocus();

        // Runs after initViews because the response handler uses progressLayout, questionLayout
        // and noDataLayout, which must already be bound.
        loadHotSuggestions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the album picker: the shared list is the source, so imagePaths is rebuilt
        // from it and gets the add slot again unless it already holds nine pictures.
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0){
            imagePaths.clear();
            imagePaths.addAll(SelectedPhotos.paths);
            if (imagePaths.size() < 9){
                imagePaths.add("");
            }
            if (imageAdapter != null){
                imageAdapter.notifyDataSetChanged();
            }
        }else {
            // The shared list is empty but imagePaths holds restored entries, for example ["a",
            // "b", ""] after recreation; only the non-empty paths are copied back, giving
            // SelectedPhotos.paths = ["a", "b"], so the later size checks and the upload see them.
            if(imagePaths != null && imagePaths.size() > 0){
                if (SelectedPhotos.paths == null){
                    SelectedPhotos.paths = new ArrayList<>();
                }
                for(String path : imagePaths){
                    if (!TextUtils.isEmpty(path)){
                        SelectedPhotos.paths.add(path);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Text is trimmed before saving, so leading or trailing spaces do not survive recreation.
        outState.putString("content", contentEdit.getText().toString().trim());
        // imagePaths may include the empty add-slot entry; onCreate keeps it, and initViews adds
        // another only when fewer than 9 entries are present.
        outState.putStringArrayList("imageList", imagePaths);
        super.onSaveInstanceState(outState);
    }

    private void initViews(){
        // 滚动区域
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        // 问题列表布局
        questionLayout = (LinearLayout)findViewById(R.id.question_layout);
        // 加载中布局和无数据布局
        loadingNoDataLayout = (LinearLayout)findViewById(R.id.loading_nodata_layout);
        // 进度条布局
        progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
        // 无数据布局
        noDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
        // 反馈内容纵向滚动区域
        contentScrollView = (EditTextScrollView)findViewById(R.id.parent_content_sv);
        // 反馈内容
        contentEdit = (EditText)findViewById(R.id.edit_content);
        // Hands the outer scroll view and the edit box to the inner scroller so the two can share
        // touch scrolling.
        contentScrollView.setParentScrollView(scrollView, contentEdit);
        // 滚动范围
        contentScrollView.setLimitLineCount(3);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要
            }

            @Override
            public void afterTextChanged(Editable s) {
                // remaining stays 0 when the text is over the limit, so the counter never shows a
                // negative number.
                int remaining = 0; // 设置一个变量remaining来表示用户还可以输入的字数
                // Example: 480 characters gives remaining 20 and grey text; 520 characters turns
                // the text red and the counter reads 0.
                int length = contentEdit.length();
                if (length <= MAX_TEXT_LENGTH) {// 当输入的字数不超过最大字数时
                    remaining = MAX_TEXT_LENGTH - length;// 计算还可以输入的字数并赋值给remaining
                    contentEdit.setTextColor(Color.parseColor("#666666")); // 正常颜色
                }else{
                    contentEdit.setTextColor(Color.RED); // 错误颜色，表示字数超过限制
                }
                // Guards against a call before wordCountView is bound; setText on the restored
                // content below runs while it is still null.
                if (wordCountView != null){
                    wordCountView.setText("还可以输入"+remaining+"个字"); // 显示剩余字数
                }
            }
        });
        // Restored text is set after the watcher is added; the cursor is moved to the end so
        // typing continues after the old text.
        if (!TextUtils.isEmpty(savedContent)){
            contentEdit.setText(savedContent);
            contentEdit.setSelection(contentEdit.length());
        }
        // 上传截图
        postPhotoView = (TextView)findViewById(R.id.post_photo);
        postPhotoView.setText(Html.fromHtml("<u>上传截图</u>"));
        postPhotoView.setOnClickListener(clickListener);
        // 剩余字数
        wordCountView = (TextView)findViewById(R.id.wenzi_num);
        // 图片容器
        imageGridView = (GridView)findViewById(R.id.grid_view);
        // Adds the add slot on first display; restored lists that already hold nine entries get
        // none.
        if (imagePaths.size() < 9){
            imagePaths.add("");
        }
        imageAdapter = new ComplainImageAdapter(this, imagePaths);
        imageGridView.setAdapter(imageAdapter);
        // 提交
        postButton = (Button)findViewById(R.id.post_btn);
        postButton.setOnClickListener(clickListener);
        // 历史记录
        historyButton = (Button)findViewById(R.id.histroy_btn);
        historyButton.setOnClickListener(clickListener);
        // The history button is hidden; the title bar's right icon opens the same history screen
        // instead.
        historyButton.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        titleBar = (TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle("互动", this);
        titleBar.setBackButton(this);
        titleBar.setRightButton(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared history type to 0 before opening the history screen, the same as
                // the hidden history button does.
                App.historyQuestionType = 0;
                Intent intent = new Intent(ComplainAndSuggestActivity.this, MyHistroyQuestionActivity.class);
                UiUtils.startIntent(ComplainAndSuggestActivity.this, intent);
            }
        }, R.drawable.header_icon_time);
    }

    /**
     * 添加图片
     */
    public void pickImages() {
        // Reads SelectedPhotos.paths directly, so that list must be non-null here; the same guard,
        // permission request and picker launch also appear in the post_photo click branch.
        if (SelectedPhotos.paths.size() >= 9) {
            UiUtils.showMessage(this, "最多只能上传9张图片！");
        } else {
            new RxPermissions(this).request(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
                @Override
                public void onNext(Object o) {
                    // The observer receives one Boolean telling whether all requested permissions
                    // were granted.
                    handlePermission((Boolean) o);
                }

                public void handlePermission(Boolean granted) {
                    if (granted) {
                        // Sets the shared pick limit that the album screen reads; request code 99
                        // matches the branch in onActivityResult.
                        App.photoPickLimit = 9; // 最多展示九张图片
                        Intent intent = new Intent(ComplainAndSuggestActivity.this, PhotoAlbumShowActivity.class);
                        UiUtils.startIntentForResult(ComplainAndSuggestActivity.this, intent, 99);
                    } else {
                        UiUtils.showMessage(ComplainAndSuggestActivity.this, getString(R.string.permission_err, "照相机相关"));
                    }
                }
            });
        }
    }

    /**
     * 删除图片
     */
    public void deleteImage(final int position) {
        // Positions come from the grid, which also holds the add slot at index size(); the check
        // leaves out that slot, so only real pictures open the confirm dialog.
        if (position < SelectedPhotos.paths.size()) {
            confirmDialog = new InputDialog(this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared list is changed first and imagePaths rebuilt from it, which keeps
                    // both lists in the same order, with the add slot appended again now that
                    // fewer than nine remain.
                    SelectedPhotos.paths.remove(position);
                    imagePaths.clear();
                    imagePaths.addAll(SelectedPhotos.paths);
                    if (imagePaths.size() < 9){
                        imagePaths.add("");
                    }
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
    }

    /**
     * 展示图片
     */
    public void openImagePager(int position) {
        // Builds a caption list the same length as the image list, with the trimmed description
        // repeated once per picture, so each page of the viewer shows the same text.
        ArrayList<String> contents = new ArrayList<>();
        String content;
        for (String selPhoto : SelectedPhotos.paths) {
            content = contentEdit.getText().toString().trim();
            contents.add(content);
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // The cast assumes the shared list is an ArrayList, which Bundle extras require.
        intent.putStringArrayListExtra("images", (ArrayList<String>) SelectedPhotos.paths);
        intent.putStringArrayListExtra("content", contents);
        intent.putExtra("image_index", position);
        // had_save is passed as 0 to the pager screen.
        intent.putExtra("had_save", 0);
        UiUtils.startIntent(ComplainAndSuggestActivity.this, intent);
    }

    /**
     * 加载热门问题
     */
    private void loadHotSuggestions() {
        // The hot list request sends no parameters; only the action name goes through the encoder.
        HashMap<String, Object> param = new HashMap<String, Object>();
        ServiceInterface action = ServiceInterface.getHotSuggestList;
        String params = RequestEncoder.encode(action, param);
        ApiClient.postAsync(params, action, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The spinner is hidden on any successful HTTP reply, before the body is checked.
                progressLayout.setVisibility(View.GONE);
                ResultBO resultBO;

                // Only a non-empty body is decoded; an empty one is handed to fromJson unchanged,
                // and a null result then falls to the network message below.
                if(!TextUtils.isEmpty(content)) {
                    String resultJson = RequestEncoder.decode(content);
                    resultBO = ApiHelper.fromJson(resultJson, ResultBO.class);
                }else{
                    resultBO = ApiHelper.fromJson(content, ResultBO.class);
                }
                if (resultBO != null) {
                    // resultId 1 with a non-empty list shows the rows; 1 with an empty list and 0
                    // both show the no-data notice; -10 sends the user to Login and closes this
                    // screen. Other ids change nothing beyond the hidden spinner.
                    if (resultBO.getResultId() == 1) {      // 请求成功，且有数据
                        Type type = new TypeToken<List<ComplainSuggestBO>>() {
                        }.getType();
                        List<ComplainSuggestBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (list != null && list.size() > 0){
                            loadingNoDataLayout.setVisibility(View.GONE);
                            questionLayout.setVisibility(View.VISIBLE);
                            suggestionList.addAll(list);
                            fillSuggestionList();   // 装填数据
                        }else{
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (resultBO.getResultId() == 0) {       // 请求成功，暂无数据
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(ComplainAndSuggestActivity.this, resultBO.getResultMsg());
                        UiUtils.startIntent(ComplainAndSuggestActivity.this, new Intent(ComplainAndSuggestActivity.this, Login.class));
                        UiUtils.closeActivity(ComplainAndSuggestActivity.this);
                    }
                } else {
                    UiUtils.showMessage(ComplainAndSuggestActivity.this, "网络刚才在开小差，检查后再试吧");
                }
            }
        });
    }

    /**
     * 填充问题列表
     */
    private void fillSuggestionList(){
        // Each row keeps its own final references, so every click listener toggles only its own
        // item.
        for (int i = 0; i < suggestionList.size(); i++){
            final ComplainSuggestBO suggestion = suggestionList.get(i);
            // Inflated with no parent; addView at the end of the loop attaches the row to
            // questionLayout.
            View questionView = LayoutInflater.from(ComplainAndSuggestActivity.this)
                    .inflate(R.layout.complain_suggest_list_item, null);
            TextView questionTitleView = (TextView)questionView.findViewById(R.id.question_title);      // 标题
            final LinearLayout extendLayout = (LinearLayout)questionView.findViewById(R.id.extend_layout);          // 展开/收起布局
            final TextView extendTextView = (TextView)questionView.findViewById(R.id.extend_tv);            // 展开/收起Text
            final ImageView extendIconView = (ImageView)questionView.findViewById(R.id.extend_iv);          // 展开/收起图标
            final LinearLayout contentLayout = (LinearLayout)questionView.findViewById(R.id.question_con_layout);  // 内容布局
            TextView contentTextView = (TextView)questionView.findViewById(R.id.question_con);              // 内容
            View spaceView = questionView.findViewById(R.id.space_v);                                       // 分隔线

            // The divider is hidden under the last row only; with three items, rows 0 and 1 show
            // it and row 2 does not.
            if (i == suggestionList.size() - 1){
                spaceView.setVisibility(View.GONE);
            }else{
                spaceView.setVisibility(View.VISIBLE);
            }

            // 标题
            questionTitleView.setText(suggestion.title);
            // 展开/收起
            extendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded state is kept in the item's flag, not in the view, so it lives
                    // as long as the loaded list.
                    if (suggestion.flag){
                        suggestion.flag = false;
                        extendTextView.setText("展开");
                        extendIconView.setImageResource(R.drawable.icon_goright);
                        contentLayout.setVisibility(View.GONE);
                    }else {
                        suggestion.flag = true;
                        extendTextView.setText("收起");
                        extendIconView.setImageResource(R.drawable.icon_godown);
                        contentLayout.setVisibility(View.VISIBLE);
                        // The animation plays only when a row expands; collapsing hides the
                        // content at once.
                        Animation animation = AnimationUtils.loadAnimation(ComplainAndSuggestActivity.this, R.anim.right_in);//加载动画资源文件
                        contentLayout.startAnimation(animation); //给对应的view添加动画效果
                    }
                }
            });
            // 内容
            contentTextView.setText(suggestion.content);
            questionLayout.addView(questionView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String capturePath;
        switch (requestCode) {
            case 99:
                // Only result code 9999 with data is handled, and only the "capturePath" extra is
                // read; other results from request 99 are ignored here.
                if (resultCode == 9999 && data != null) {
                    try {
                        capturePath = data.getStringExtra("capturePath");
                        if (!TextUtils.isEmpty(capturePath)) {
                            // The nine-picture cap is checked again because the picker could
                            // return a capture when the list is already full.
                            if (SelectedPhotos.paths.size() >= 9) {
                                UiUtils.showMessage(this, "最多只能上传9张图片！");
                                return;
                            }
                            SelectedPhotos.paths.add(capturePath);
                            // imagePaths is rebuilt from the shared list in the same order; this
                            // branch does not append the empty add slot.
                            imagePaths.clear();
                            imagePaths.addAll(SelectedPhotos.paths);
                            imageAdapter.notifyDataSetChanged();    // 列表追加新图片
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 提交投诉建议
     */
    private class PostSuggestTask extends LoadingTask {
        private String contentText;

        public PostSuggestTask(Context context, int msgLoading, int msgError) {
            super(context, msgLoading, msgError);
            // The description is read and trimmed at construction, when the task is created in the
            // click handler, so postSuggestion works on that copy.
            this.contentText = contentEdit.getText().toString().trim();
        }

        @Override
        protected ResultBO doInBackground(Object... params) {
            return postSuggestion(params);
        }

        protected ResultBO postSuggestion(Object... params) {
            Map<String, Object> commonParams = new HashMap<String, Object>();
            // parent_id 0 is sent with every new submission.
            commonParams.put("parent_id", 0);
            commonParams.put("content", contentText);

            Map fileParams = new HashMap<String, File>();
            // Each picture is compressed to a temporary file named by the current millisecond time
            // and the source extension; 70 is passed through to compressImage.
            if (SelectedPhotos.paths.size() > 0) {
                String fileTemp = null;
                String extension;
                for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
                    extension = ImageUtil.getImageExtension(SelectedPhotos.paths.get(i));
                    try {
                        fileTemp = ImageUtil.compressImage(SelectedPhotos.paths.get(i),
                                System.currentTimeMillis()+"."+ extension, 70);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileTemp = null;
                    }
                    if (fileTemp != null) {
                        fileParams.put("attachs" + i, new File(fileTemp));
                    }
                }
            }
            // hasContentChanged updates the cache as a side effect; a first submission, or one
            // with new text or pictures, gets a new seq built from timestamp, user id and random
            // code, while an unchanged retry resends the previous one.
            if (hasContentChanged()) {
                requestSeq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                commonParams.put("seq", requestSeq);
            }else{
                commonParams.put("seq", requestSeq);
            }
            ServiceInterface action = ServiceInterface.addSuggest;

            // The encoded common parameters and the compressed files go out in one multipart
            // request; the JSON reply is parsed into ResultBO, which is null when parsing yields
            // nothing.
            String jsonResult = ApiHelper.postMultipart(ApiClient.buildUrl(action), RequestEncoder.encode(action, commonParams), fileParams);
            ResultBO resultBO = ApiHelper.fromJson(jsonResult, ResultBO.class);

            // 上传完成后删除压缩生成的临时文件
            for (Map.Entry entry : (Set<Map.Entry>) fileParams.entrySet()) {
                if (entry != null) {
                    ((File) entry.getValue()).delete();
                }
            }
            fileParams.clear();
            return resultBO;
        }

        @Override
        public void onResult(Object result) {
            showResult((ResultBO) result);
        }

        public void showResult(ResultBO resultBO) {
            if (resultBO != null) {
                // Any non-null reply clears the cache, so the next submission always gets a fresh
                // seq, even after a failure with the same text.
                clearContentCache();
                // A positive id counts as success: the keyboard is hidden, the text and both
                // picture lists are emptied and the server's message is shown in a dialog.
                if (resultBO.getResultId() > 0) {
                    UiUtils.hideKeyboard(contentEdit);
                    contentEdit.setText("");
                    SelectedPhotos.paths.clear();
                    imagePaths.clear();
                    imageAdapter.notifyDataSetChanged();
                    resultDialog = new MessageDialog(ComplainAndSuggestActivity.this, resultBO.getResultMsg(), "", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultDialog.dismiss();
                        }
                    });
                    resultDialog.show();
                } else {
                    UiUtils.showMessage(ComplainAndSuggestActivity.this, resultBO.getResultMsg());
                    // -10 also opens Login, but unlike the hot-list path this screen stays open.
                    if (resultBO.getResultId() == -10){
                        UiUtils.startIntent(ComplainAndSuggestActivity.this, new Intent(ComplainAndSuggestActivity.this, Login.class));
                    }
                }
            } else {
                // A null result, such as an unparseable reply, shows a generic retry message.
                UiUtils.showMessage(ComplainAndSuggestActivity.this, "服务器繁忙，请重试！");
            }
        }
    }

    private void clearContentCache(){
        // Resetting both parts makes the next hasContentChanged call return true.
        lastContent = null;
        lastImagePaths.clear();
    }

    private boolean hasContentChanged(){
        // Returns false only when a cached text exists, equals the current trimmed text and the
        // pictures match position by position; otherwise it caches the current state and returns
        // true.
        if (lastContent != null && lastContent.equals(contentEdit.getText().toString().trim()) && !hasImagesChanged()){
            return false;
        }
        lastContent = contentEdit.getText().toString().trim();
        lastImagePaths.clear();
        if (imagePaths != null){
            // Only non-empty paths are cached, so the add slot never enters lastImagePaths.
            for(String path : imagePaths){
                if(!TextUtils.isEmpty(path)){
                    lastImagePaths.add(path);
                }
            }
        }
        return true;
    }

    /**
     * Compares lastImagePaths against the non-empty entries of imagePaths position by position; a
     * differing size counts as changed without comparing entries.
     */
    private boolean hasImagesChanged(){
        // lastImagePaths never holds the empty add-slot entry, so the add slot is left out of
        // imagePaths before comparing.
        ArrayList<String> currentPaths = new ArrayList<>();
        for (String path : imagePaths){
            if (!TextUtils.isEmpty(path)){
                currentPaths.add(path);
            }
        }
        // Equal sizes are compared entry by entry in order; ["a", "b"] against ["b", "a"] counts
        // as changed.
        if (lastImagePaths.size() == currentPaths.size()){
            for (int i = 0; i < lastImagePaths.size(); i++){
                if (!lastImagePaths.get(i).equals(currentPaths.get(i))){
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    /**
     * 验证必填项
     */
    private boolean validateContent() {
        // Whitespace-only input is rejected because the text is trimmed before the empty check;
        // the length limit is not checked here.
        if (contentEdit.getText() == null || contentEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(this, "请填写问题描述！");
            return false;
        }
        return true;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_photo:
                    // The count is read from the shared list, which holds only real pictures, so
                    // the add slot is not counted.
                    if (SelectedPhotos.paths.size() >= 9) {
                        UiUtils.showMessage(ComplainAndSuggestActivity.this, "最多只能上传9张图片！");
                        return;
                    }
                    new RxPermissions(ComplainAndSuggestActivity.this).request(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
                        @Override
                        public void onNext(Object o) {
                            handlePermission((Boolean) o);
                        }

                        public void handlePermission(Boolean granted) {
                            if (granted) {
                                App.photoPickLimit = 9; // 最多展示九张图片
                                Intent intent = new Intent(ComplainAndSuggestActivity.this, PhotoAlbumShowActivity.class);
                                UiUtils.startIntentForResult(ComplainAndSuggestActivity.this, intent, 99);
                            } else {
                                UiUtils.showMessage(ComplainAndSuggestActivity.this, getString(R.string.permission_err, "照相机相关"));
                            }
                        }
                    });
                    break;
                case R.id.post_btn:
                    if (validateContent()) {
                        // The two string resources are the loading and failure messages handed to
                        // LoadingTask.
                        PostSuggestTask postTask = new PostSuggestTask(ComplainAndSuggestActivity.this, R.string.posting_data, R.string.posting_data_fail);
                        postTask.execute();
                    }
                    break;
                // Only reachable if the history button is made visible again, since initViews
                // hides it.
                case R.id.histroy_btn:
                    App.historyQuestionType = 0;
                    Intent intent = new Intent(ComplainAndSuggestActivity.this, MyHistroyQuestionActivity.class);
                    UiUtils.startIntent(ComplainAndSuggestActivity.this, intent);
                    break;
            }
        }
    };

    /**
     * 返回键关闭页面并播放退出动画
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called before the transition is overridden so the closing animation
            // applies to this exit; the key event still goes on to the superclass.
            finish();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
        return super.onKeyDown(keyCode, event);
    }
}
