/*
 * Composes and publishes either a question (type 2, with an optional reward of at most 100 and at
 * most one image) or a picture post (type 1, with one to nine images), chosen by the "iswenda"
 * intent extra. Images come from the camera through onActivityResult, or from the picker through
 * the shared SelectedPhotos.paths list, which onResume copies into imagePaths. The post button
 * runs validateInput, checks that a user is logged in, then starts PostTask, which compresses the
 * images, encodes the fields, uploads everything as one multipart request and deletes the
 * compressed copies. A seq value is kept across attempts and regenerated only when isChanged sees
 * an edit, and resetState clears that snapshot once the server answers.
 */
package com.calmevio.putianapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discover.ImageGridAdapter;
import com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.CameraUtil;
import com.calmevio.putianapp.widget.TitleBar;
import com.calmevio.putianapp.widget.InputDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostAskOrNews extends BaseCommonActivity {
    /**
     * One listener serves the title bar back button, the camera icon, the picker icon and the post
     * icon, and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.left_titlebar_layout) {
                confirmDiscard();
            } else if (i == R.id.tack_photo_iv) {
                // RxPermissions emits a single Boolean that is true only when all three
                // permissions are granted; a denial shows a message and nothing else happens.
                new RxPermissions(PostAskOrNews.this).request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(Object result) {
                        onPermissionResult((Boolean) result);
                    }

                    public void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {
                            // The callback stores the capture path in cameraPath, which the 1100
                            // case of onActivityResult later adds to the image lists.
                            CameraUtil.takePhoto(PostAskOrNews.this, new CameraUtil.CaptureCallback() {
                                @Override
                                public void onCaptured(String imagePath) {
                                    cameraPath = imagePath;
                                    pendingRequestCode = 1100;
                                }
                            });
                        } else {
                            UiUtils.showMessage(PostAskOrNews.this, getString(R.string.permission_err, "照相机相关"));
                        }
                    }
                });
            } else if (i == R.id.select_picture_iv) {
                // The same three permissions are required before the picker opens; the picker's
                // selection comes back through SelectedPhotos.paths, which onResume reads.
                new RxPermissions(PostAskOrNews.this)
                        .request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(Object result) {
                                onPermissionResult((Boolean) result);
                            }

                            public void onPermissionResult(Boolean aBoolean) {
                                if (aBoolean) {
                                    // The picker reads App.photoPickLimit: one image for a
                                    // question (type 2), nine otherwise.
                                    if (type == 2) {
                                        App.photoPickLimit = 1;
                                    } else {
                                        App.photoPickLimit = 9;
                                    }
                                    Intent intent = new Intent(PostAskOrNews.this, PhotoShowActivity.class);
                                    UiUtils.startIntent(PostAskOrNews.this, intent);
                                } else {
                                    UiUtils.showMessage(PostAskOrNews.this, getString(R.string.permission_err, "照相机相关"));
                                }
                            }
                        });
            } else if (i == R.id.post_btn_iv) {
                // Order of checks: valid fields, then a logged-in user with a positive id, then
                // for picture posts at least one image; only then is the task started.
                if (validateInput()) {//验证输入字段
                    if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                        if (type == 1) {
                            if (imagePaths.size() <= 0) {
                                UiUtils.showMessage(PostAskOrNews.this, "请选择图片");
                                return;
                            }
                        }
                        // Below API 11 plain execute() is used; from 11 on the task runs on
                        // postExecutor, so a post does not wait behind other AsyncTasks queued on
                        // the default serial executor.
                        if (Build.VERSION.SDK_INT < 11) {
                            new PostTask(PostAskOrNews.this, R.string.posting_data, R.string.posting_data_fail)
                                    .execute();
                        } else {
                            new PostTask(PostAskOrNews.this, R.string.posting_data, R.string.posting_data_fail)
                                    .executeOnExecutor(postExecutor);
                        }
                    } else {
                        // When no user is logged in, the login screen opens and nothing is sent;
                        // the user has to tap post again after logging in.
                        Intent intent = new Intent(PostAskOrNews.this, Login.class);
                        UiUtils.startIntent(PostAskOrNews.this, intent);
                        UiUtils.showMessage(PostAskOrNews.this, "请先登录！");
                    }
                }
            }
        }
    };
    /**
     * Static, so all instances of this screen share one cached pool, which creates threads on
     * demand and reuses idle ones.
     */
    private static ExecutorService postExecutor = Executors.newCachedThreadPool();
    private TitleBar titleBar;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView rewardsText;
    private TextView coinsText;
    private EditText moneyEdit;
    private CheckBox anonymousCheck;
    private CheckBox shareCheck;
    private GridView gridView;
    private ImageGridAdapter imageAdapter;
    private DisplayMetrics displayMetrics;
    private ImageView takePhotoIcon;
    private ImageView selectPictureIcon;
    private ImageView postIcon;
    /**
     * Set from the "iswenda" extra: 1 is a picture post and 2 a question. Any other value,
     * including the default 0, sets no title and matches no upload endpoint in postData.
     */
    private int type;
    /**
     * Sent as isShare and isAnonymous; share starts at 1 and anonymous at 0 until the checkbox
     * listeners change them.
     */
    private int share = 1;
    private int anonymous;
    /**
     * The list given to ImageGridAdapter; each change to it here is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private InputDialog deleteDialog;
    private String cameraPath = "";
    private String savedTitle;
    private String savedContent;
    private InputDialog discardDialog;
    /**
     * Sequence value sent as "seq". It stays the same while the fields are unchanged, so resending
     * an identical post reuses the previous value.
     */
    private String postSeq;
    private int pendingRequestCode = -1;
    //上次的标题
    private String lastTitle;
    //上次的内容
    private String lastContent;
    //上次的悬赏
    private String lastRewards;
    //上次的转发
    private int lastShare;
    //上次的匿名
    private int lastAnonymous;
    //上次的图片
    private ArrayList<String> lastImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics are measured before the views exist because initViews passes them to the
        // ImageGridAdapter.
        displayMetrics = new DisplayMetrics();
        getWindowManager().
                getDefaultDisplay().
                getMetrics(displayMetrics);

        // Only fields are filled here; the text is applied to the EditTexts in initViews once the
        // layout exists, and restored images go into imagePaths, which onResume then copies to
        // SelectedPhotos.paths when that list is empty.
        if (savedInstanceState != null) {
            savedTitle = savedInstanceState.getString("title");
            savedContent = savedInstanceState.getString("content");
            ArrayList<String> paths = savedInstanceState.getStringArrayList("imageList");
            if (paths != null && paths.size() > 0) {
                imagePaths.addAll(paths);
            }
        }
        // type must be read before initTitleBar and initViews, since both branch on it.
        type = getIntent().getIntExtra("iswenda", 0);
        setContentView(R.layout.activity_post_ask_or_news);
        initTitleBar();
        initViews();
    }

    /**
     * Keeps imagePaths and the shared SelectedPhotos.paths in step. If the picker left a
     * non-empty selection, it replaces the local list. Otherwise local paths, such as those
     * restored from saved state, are copied into the shared list so the picker and index-based
     * deletes see the same entries.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            imagePaths.clear();
            imagePaths.addAll(SelectedPhotos.paths);
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            if (imagePaths != null && imagePaths.size() > 0) {
                if (SelectedPhotos.paths == null) {
                    SelectedPhotos.paths = new ArrayList<>();
                }
                SelectedPhotos.paths.addAll(imagePaths);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved text is trimmed, and the keys match the ones read back in onCreate.
        outState.putString("title", titleEdit.getText().toString().trim());
        outState.putString("content", contentEdit.getText().toString().trim());
        outState.putStringArrayList("imageList", imagePaths);
        super.onSaveInstanceState(outState);
    }


    /**
     * Closes at once when the title and content are blank and no image is attached; otherwise the
     * user has to confirm in a dialog.
     */
    private void confirmDiscard() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) &&
                TextUtils.isEmpty(contentEdit.getText().toString().trim()) &&
                imagePaths.size() <= 0) {
            UiUtils.closeActivity(this);
            return;
        }
        // The first listener confirms and closes the screen, the second only dismisses; the dialog
        // is kept in a field so that listener can reach it.
        discardDialog = new InputDialog(this, "确定放弃此次编辑吗？", "", "", "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.closeActivity(PostAskOrNews.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardDialog.dismiss();
            }
        });
        discardDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /** 判断back键按下 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            // Returning true consumes the back key, so the screen closes only through
            // confirmDiscard.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.edit_tv);
        contentEdit = (EditText) findViewById(R.id.edit_con);
        // Picture posts replace the default hints; questions keep the layout's hints.
        if (type == 1) {
            titleEdit.setHint("图秀标题（20字以内）");
            contentEdit.setHint("图秀内容");
        }

        rewardsText = (TextView) findViewById(R.id.xuanshang);
        coinsText = (TextView) findViewById(R.id.huibi);
        moneyEdit = (EditText) findViewById(R.id.money);
        anonymousCheck = (CheckBox) findViewById(R.id.post_niming);
        anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    anonymous = 1;
                } else {
                    anonymous = 0;
                }
            }
        });
        shareCheck = (CheckBox) findViewById(R.id.post_friend);
        shareCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    share = 1;
                } else {
                    share = 0;
                }
            }
        });
        // The reward views are shown only for questions, but validateInput still checks moneyEdit
        // for every type.
        if (type == 2) {
            rewardsText.setVisibility(View.VISIBLE);
            coinsText.setVisibility(View.VISIBLE);
            moneyEdit.setVisibility(View.VISIBLE);
        }
        // Restored text is applied only when non-empty, so a blank saved value leaves the layout's
        // default.
        if (!TextUtils.isEmpty(savedTitle)) {
            titleEdit.setText(savedTitle);
        }
        if (!TextUtils.isEmpty(savedContent)) {
            contentEdit.setText(savedContent);
        }

        gridView = (GridView) findViewById(R.id.grid_view);
        imageAdapter = new ImageGridAdapter(this, imagePaths, displayMetrics);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds one caption per image, each the current title, so the pager gets two
                // lists of equal length.
                ArrayList<String> infos = new ArrayList<>();
                for (String path : imagePaths) {
                    infos.add(titleEdit.getText().toString().trim());
                }
                Intent intent = new Intent(PostAskOrNews.this, ImagePagerActivity.class);
                intent.putStringArrayListExtra("images", imagePaths);
                intent.putStringArrayListExtra("content", infos);
                intent.putExtra("image_index", position);
                intent.putExtra("had_save", 0);
                UiUtils.startIntent(PostAskOrNews.this, intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only positions inside imagePaths open the delete dialog; for other positions the
                // method returns false and the long click is not consumed.
                if (position < imagePaths.size()) {
                    deleteDialog = new InputDialog(PostAskOrNews.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the same index from both lists. This relies on imagePaths
                            // and SelectedPhotos.paths holding the same paths in the same
                            // order, which onResume and the camera branch maintain.
                            imagePaths.remove(position);
                            SelectedPhotos.paths.remove(position);
                            imageAdapter.notifyDataSetChanged();
                            deleteDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                }
                return position < imagePaths.size();
            }
        });

        takePhotoIcon = (ImageView) findViewById(R.id.tack_photo_iv);
        selectPictureIcon = (ImageView) findViewById(R.id.select_picture_iv);
        postIcon = (ImageView) findViewById(R.id.post_btn_iv);

        takePhotoIcon.setOnClickListener(clickListener);
        selectPictureIcon.setOnClickListener(clickListener);
        postIcon.setOnClickListener(clickListener);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        if (type == 2) {
            titleBar.setTitle("发布问答", PostAskOrNews.this);
        } else if (type == 1) {
            titleBar.setTitle("发布图秀", PostAskOrNews.this);
        }
        titleBar.setBackListener(PostAskOrNews.this, clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is a gallery result carrying a content Uri, which is turned into a file path; 1100
        // is the camera result, whose path was stored earlier in cameraPath.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String imagePath = TextAndTimeUtils.getFilePathFromUri(this, data.getData());
                    // 如果是问答 只添加一张图片
                    if (type == 2) {
                        // Limit check before adding: with one image already attached a question
                        // rejects another, and with nine attached a picture post rejects a tenth;
                        // both show a message and add nothing.
                        if (imagePaths != null && imagePaths.size() >= 1) {
                            UiUtils.showMessage(PostAskOrNews.this, "只能选择1张图片哦！");
                            return;
                        }
                    } else {
                        if (imagePaths != null && imagePaths.size() >= 9) {
                            UiUtils.showMessage(PostAskOrNews.this, "最多只能上传9张图片！");
                            return;
                        }
                    }
                    imagePaths.add(imagePath);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case 1100:
                // Exceptions and OutOfMemoryError here are only logged, so a failed camera result
                // leaves the lists as they were.
                try {
                    if (resultCode == Activity.RESULT_OK && cameraPath != null) {
                        // 如果是问答 只添加一张图片
                        if (type == 2) {
                            if (imagePaths != null && imagePaths.size() >= 1) {
                                UiUtils.showMessage(PostAskOrNews.this, "只能选择1张图片哦！");
                                return;
                            }
                        } else {
                            if (imagePaths != null && imagePaths.size() >= 9) {
                                UiUtils.showMessage(PostAskOrNews.this, "最多只能上传9张图片！");
                                return;
                            }
                        }
                        imagePaths.add(cameraPath);
                        // The camera path goes into both lists so the index-based delete removes
                        // the same entry from each.
                        SelectedPhotos.paths.add(cameraPath);
                        imageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The three text fields are read when the task is constructed on the UI thread, fixing the
     * text as of the tap; share, anonymous, type and imagePaths are read later from the activity.
     */
    private class PostTask extends LoadingTask {
        private String title = titleEdit.getText().toString().trim();
        private String content = contentEdit.getText().toString().trim();
        private String rewards = moneyEdit.getText().toString().trim();

        public PostTask(Context context, int contentResId, int failContentId) {
            super(context, contentResId, failContentId);
        }

        protected ResultBO postData(Object... params) {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("title", title);
            paramsMap.put("content", content);
            if (type == 2) {
                if (!TextUtils.isEmpty(rewards)) {
                    // Questions send the reward as an Integer, or 0 when the field is empty; other
                    // types send no rewards key.
                    paramsMap.put("rewards", Integer.valueOf(rewards));
                } else {
                    paramsMap.put("rewards", 0);
                }
            }
            paramsMap.put("isShare", share);
            paramsMap.put("isAnonymous", anonymous);

            Map<String, File> imageMaps = new HashMap<String, File>();
            if (imagePaths.size() > 0) {
                for (int i = 0; i < imagePaths.size(); i++) {
                    // This local type holds the file extension and hides the activity's type field
                    // inside the loop.
                    String type = ImageUtil.getExtension(imagePaths.get(i));
                    String mImagePath = null;
                    try {
                        // Each image is compressed at quality 70 into a file named after the
                        // current time and its extension. On FileNotFoundException the image is
                        // left out, and keys keep the list index, so skipping the second of three
                        // gives attachs0 and attachs2.
                        mImagePath = ImageUtil.compressImage(imagePaths.get(i), System.currentTimeMillis() + "." + type, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (mImagePath != null) {
                        imageMaps.put("attachs" + i, new File(mImagePath));
                    }
                }
            }
            //如果文字或者图片改变，重新生成seq，否则不变
            if (isChanged()) {
                // The new seq is the timestamp, user id and random code joined as text. On the
                // first attempt lastTitle is null, so isChanged returns true and a seq is made; an
                // identical retry gets false and reuses the old postSeq.
                postSeq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                paramsMap.put("seq", postSeq);
            } else {
                paramsMap.put("seq", postSeq);
            }
            String resultStr = "";
            // The endpoint follows the post type; a type that is neither 1 nor 2 sends nothing and
            // leaves resultStr empty.
            if (type == 2) {
                String url = ApiClient.getUrl(ServiceInterface.postQuestion);
                String rqc = RequestEncoder.encode(ServiceInterface.postQuestion, paramsMap);
                resultStr = ApiHelper.postMultipart(url, rqc, imageMaps);
            } else {
                if (type == 1) {
                    String url = ApiClient.getUrl(ServiceInterface.postNews);
                    String rqc = RequestEncoder.encode(ServiceInterface.postNews, paramsMap);
                    resultStr = ApiHelper.postMultipart(url, rqc, imageMaps);
                }
            }

            // An empty response dismisses the progress dialog; runOnUiThread is needed because
            // this code runs on the background thread.
            if (TextUtils.isEmpty(resultStr)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            // The compressed copies are deleted after the response is parsed, whether or not the
            // post succeeded.
            ResultBO result = ApiHelper.fromJson(resultStr, ResultBO.class);
            for (Map.Entry<String, File> entry : imageMaps.entrySet()) {
                // 删除临时文件
                if (entry != null) {
                    entry.getValue().delete();
                }
            }
            imageMaps.clear();
            return result;
        }

        /**
         * A null result means no usable reply and shows a busy message. Any other reply first
         * calls resetState, so the next attempt gets a fresh seq. A positive resultId is success:
         * messages, any experience gain, RESULT_OK, then the screen closes. Id -10 also opens the
         * login screen.
         */
        public void handleResult(ResultBO result) {
            if (result != null) {
                resetState();
                if (result.getResultId() > 0) {
                    UiUtils.showMessage(PostAskOrNews.this, result.getResultMsg());
                    // The experience gain is parsed from the nested resultData JSON and shown only
                    // when it is non-zero.
                    ResultDataBO data = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
                    if (data != null && data.experience_num != 0) {
                        UiUtils.showMessage(PostAskOrNews.this, "+" + data.experience_num + "点经验");
                    }
                    // App.needRefresh is set and the shared picker selection is cleared, so the
                    // next compose screen starts with no images.
                    setResult(RESULT_OK);
                    UiUtils.hideKeyboard(titleEdit);
                    UiUtils.closeActivity(PostAskOrNews.this);
                    App.needRefresh = true;
                    if (SelectedPhotos.paths != null) {
                        SelectedPhotos.paths.clear();
                    }
                } else {
                    UiUtils.showMessage(PostAskOrNews.this, result.getResultMsg());
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(PostAskOrNews.this, new Intent(PostAskOrNews.this, Login.class));
                    }
                }
            } else {
                UiUtils.showMessage(PostAskOrNews.this, "服务器繁忙，请重试！");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The background work is postData; its ResultBO is passed back to onResult and cast
            // for handleResult.
            return postData(params);
        }

        @Override
        public void onResult(Object result) {
            handleResult((ResultBO) result);
        }
    }

    /**
     * Clearing the snapshot makes lastTitle null, so the next isChanged call returns true and a
     * new seq is made.
     */
    private void resetState() {
        lastTitle = null;
        lastContent = null;
        lastRewards = null;
        lastShare = 0;
        lastAnonymous = 0;
        lastImages.clear();
    }

    /**
     * Compares the current fields with the snapshot from the previous attempt. If all match it
     * returns false and leaves the snapshot alone; otherwise it stores the current values and
     * returns true. Questions also compare the reward text, and any type other than 1 or 2 always
     * returns true without storing anything.
     */
    private boolean isChanged() {
        if (type == 2) {
            if (lastTitle != null && lastTitle.equals(titleEdit.getText().toString().trim()) &&
                    lastContent != null && lastContent.equals(contentEdit.getText().toString().trim()) &&
                    lastRewards != null && lastRewards.equals(moneyEdit.getText().toString().trim()) &&
                    lastShare == share && lastAnonymous == anonymous && !imagesChanged()) {
                return false;
            } else {
                lastTitle = titleEdit.getText().toString().trim();
                lastContent = contentEdit.getText().toString().trim();
                lastRewards = moneyEdit.getText().toString().trim();
                lastShare = share;
                lastAnonymous = anonymous;
                lastImages.clear();
                lastImages.addAll(imagePaths);
                return true;
            }
        } else if (type == 1) {
            if (lastTitle != null && lastTitle.equals(titleEdit.getText().toString().trim()) &&
                    lastContent != null && lastContent.equals(contentEdit.getText().toString().trim()) &&
                    lastShare == share && lastAnonymous == anonymous && !imagesChanged()) {
                return false;
            } else {
                lastTitle = titleEdit.getText().toString().trim();
                lastContent = contentEdit.getText().toString().trim();
                lastShare = share;
                lastAnonymous = anonymous;
                lastImages.clear();
                lastImages.addAll(imagePaths);
                return true;
            }
        }
        return true;
    }

    /**
     * Order matters: the same paths in a different order count as a change, as does any difference
     * in count.
     */
    private boolean imagesChanged() {
        if (lastImages.size() != imagePaths.size()) {
            return true;
        } else {
            for (int i = 0; i < lastImages.size(); i++) {
                if (!lastImages.get(i).equals(imagePaths.get(i))) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 验证输入的字段
     *
     * @return 输入是否有效
     */
    private boolean validateInput() {
        // The title must be non-blank after trimming, and its untrimmed length must be at most 20,
        // so a title of 21 characters, spaces included, is rejected.
        if (titleEdit.getText() == null || titleEdit.getText().toString().trim().equals("") ||
                titleEdit.getText().toString().length() > 20) {
            if (type == 2) {
                UiUtils.showMessage(this, "请输入标题(20字以内)");
            } else if (type == 1) {
                UiUtils.showMessage(this, "请输入图秀标题(20字以内)");
            }
            return false;
        }
        if (contentEdit.getText() == null || contentEdit.getText().toString().trim()
                .equals("")) {
            if (type == 2) {
                UiUtils.showMessage(this, "请输入描述");
            } else if (type == 1) {
                UiUtils.showMessage(this, "请输入图秀内容");
            }
            return false;
        }
        // The reward is optional; when it is filled in, a value above 100 is rejected, and exactly
        // 100 passes.
        if (moneyEdit.getText() != null && !TextUtils.isEmpty(moneyEdit.getText()
                .toString().trim())) {
            if (Integer.valueOf(moneyEdit.getText().toString().trim()) > 100) {
                UiUtils.showMessage(this, "悬赏惠币不能大于100");
                return false;
            }
        }
        return true;
    }

}
