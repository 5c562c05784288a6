/*
 * Composes a post of text plus up to nine images and uploads it as one multipart request. Image
 * paths live in selectedImages, which the grid adapter displays, and are kept in step with the
 * static SelectedPhotos.paths list that the photo picker fills. onResume copies picker results
 * back in, and camera or single-image results arrive through onActivityResult. Posting runs
 * PostDynamicTask, which compresses each image to a temporary file, sends the text, the files and
 * a seq value, then deletes the files and hands the parsed result to handlePostResult. The seq is
 * regenerated only when the text or images differ from the last post attempt.
 */
package com.calmevio.putianapp.activity.discover;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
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

/**
 * Screen for composing a text post with up to nine images. Images are kept in selectedImages and
 * mirrored into the shared SelectedPhotos.paths list, which the photo picker also writes to.
 */
public class AddDynamicActivity extends BaseCommonActivity
{
    private EditText contentEdit;
    private TitleBar titleBar;
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    /**
     * Ordered image paths shown by imageAdapter and uploaded in this order; the adapter holds this
     * same list, so changes only need notifyDataSetChanged.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    private ImageView takePhotoView;
    private ImageView selectPhotoView;
    private ImageView postView;
    /**
     * Path reported by CameraUtil when a capture starts; it is added to the images when the
     * REQUEST_CAPTURE result comes back.
     */
    private String cameraImagePath = "";
    /**
     * Set to CameraUtil.REQUEST_CAPTURE when a capture is started.
     */
    private int pendingRequestCode = -1;
    /**
     * Screen metrics filled in onCreate and passed to the grid adapter, so they must be read
     * before initViews.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Dialogs are kept in fields so their own button listeners can dismiss them.
     */
    private InputDialog deleteDialog;
    private InputDialog discardDialog;

    /**
     * Snapshot of the text and images at the last post attempt; a null lastContent means there is
     * no snapshot, so the next attempt counts as changed and gets a new seq.
     */
    private ArrayList<String> lastImages = new ArrayList<String>();
    private String lastContent;

    /**
     * Draft text restored from saved state, held until the edit box is created.
     */
    private String initialContent;

    /**
     * Sequence value sent with every post; it is kept between attempts and resent when nothing
     * changed.
     */
    private String seq;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the draft text and image paths after the activity is recreated. initialContent
        // is applied once the edit box exists in initViews.
        if (savedInstanceState != null) {
            initialContent = savedInstanceState.getString("content");

            ArrayList<String> savedImages = savedInstanceState.getStringArrayList("imageList");
            if (savedImages != null  &&  savedImages.size() > 0) {
                selectedImages.addAll(savedImages);
            }
        }

        // The layout must be set before initTitleBar and initViews look up their views.
        this.setContentView(R.layout.activity_add_dynamic);
        
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initTitleBar();

        initViews();
    }

    /**
     * Syncs the local list with the shared picker list. When the picker list has entries they
     * replace selectedImages; otherwise local images, for example two paths restored after
     * recreation, are appended to the shared list so later picks and deletes start from the same
     * contents.
     */
    @Override protected void onResume()
    {
        super.onResume();

        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            selectedImages.clear();
            selectedImages.addAll(SelectedPhotos.paths);
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            if (selectedImages !=null && selectedImages.size() > 0) {
                if (SelectedPhotos.paths == null) {
                    SelectedPhotos.paths = new ArrayList();
                }
                SelectedPhotos.paths.addAll(selectedImages);
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        // Keys "content" and "imageList" are the ones onCreate reads back.
        outState.putString("content", contentEdit.getText().toString().trim());
        outState.putStringArrayList("imageList", selectedImages);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes at once when the trimmed text is empty and there are no images; otherwise asks first,
     * and confirming also clears the shared picker list so the next compose screen starts empty.
     */
    private void confirmDiscard() {
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())  &&  selectedImages.size() <= 0) {
            UiUtils.closeActivity(AddDynamicActivity.this);
        } else {
            discardDialog = new InputDialog(AddDynamicActivity.this,
                    "确定放弃此次编辑吗？",
                    "",
                    "",
                    "",
                    new View.OnClickListener() {
                        @Override public void onClick(View v)
                        {
                            // Back closing the activity
                            if (SelectedPhotos.paths != null) SelectedPhotos.paths.clear();
                            UiUtils.closeActivity(AddDynamicActivity.this);
                            discardDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                @Override public void onClick(View v)
                {
                    discardDialog.dismiss();
                }
            });
            discardDialog.show();
        }
    }

    /**
     * The back key is consumed here, so the default back handling does not run while the discard
     * dialog is shown.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews()
    {
        contentEdit = (EditText)this.findViewById(R.id.edit_tv);
        if (!TextUtils.isEmpty(initialContent)) {
            contentEdit.setText(initialContent);
        }
        
        imageGrid = (GridView)findViewById(R.id.grid_view);
        // The adapter is given selectedImages itself, so later adds and removes show up once
        // notifyDataSetChanged is called.
        imageAdapter = new ImageGridAdapter(AddDynamicActivity.this, selectedImages, displayMetrics);
        imageGrid.setAdapter(imageAdapter);
                
        // Set action
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The pager takes one caption per image, so the current text is repeated once for
                // each image, e.g. three images give three copies.
                ArrayList<String> contents = new ArrayList<>();
                for (String s : selectedImages) {
                    contents.add(contentEdit.getText().toString().trim());
                }
                Intent imagePagerIntent = new Intent(AddDynamicActivity.this, ImagePagerActivity.class);
                imagePagerIntent.putStringArrayListExtra("images", selectedImages);
                imagePagerIntent.putStringArrayListExtra("content", contents);
                imagePagerIntent.putExtra("image_index", position);
                imagePagerIntent.putExtra("had_save",0);
                UiUtils.startIntent(AddDynamicActivity.this, imagePagerIntent );
            }
        });

        // Set long click listener.
        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Only positions that hold an image open the delete dialog; other positions do
                // nothing but still consume the press.
                if (position < selectedImages.size()) {
                    deleteDialog = new InputDialog(AddDynamicActivity.this,
                            "确定删除该图片吗？",
                            "",
                            "",
                            "",
                            new View.OnClickListener() {
                                @Override public void onClick(View v)
                                {
                                    // The same index is removed from both lists, which relies on
                                    // both lists holding the images in the same order.
                                    selectedImages.remove(position);
                                    SelectedPhotos.paths.remove(position);
                                    imageAdapter.notifyDataSetChanged();
                                    deleteDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                        @Override public void onClick(View v)
                        {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                }
                // Returning true consumes the long press, so no item click fires.
                return true;
            }
        });

        takePhotoView = (ImageView) findViewById(R.id.tack_photo_iv);
        selectPhotoView = (ImageView) findViewById(R.id.select_picture_iv);
        postView = (ImageView) findViewById(R.id.post_btn_iv);

        takePhotoView.setOnClickListener(clickListener);
        selectPhotoView.setOnClickListener(clickListener);
        postView.setOnClickListener(clickListener);
    }
    
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("发布", this);
        // The back button is routed to clickListener, whose left_titlebar_layout case runs
        // confirmDiscard.
        titleBar.setBackListener(AddDynamicActivity.this, clickListener);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.left_titlebar_layout:
                {
                    confirmDiscard();
                    break;
                }
                case R.id.post_btn_iv:
                {
                    // Posting is allowed with text, with images, or with both; with neither, only
                    // a message is shown.
                    if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()) ||
                            selectedImages.size() > 0) {
                        new PostDynamicTask(AddDynamicActivity.this,
                                                    R.string.posting_data, R.string.posting_data_fail)
                                                    .execute();
                    } else {
                        UiUtils.showMessage(AddDynamicActivity.this, "不能发布空内容！");
                    }
                    break;
                }
                case R.id.select_picture_iv:
                {
                    // RxPermissions emits true only when all three permissions are granted, and
                    // the picker opens only in that case.
                    new RxPermissions(AddDynamicActivity.this)
                                .request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new EmptyObserver<Boolean>() {
                                    @Override public void onNext(Boolean aBoolean)
                                    {
                                        if (aBoolean) {
                                            // Sets App.photoPickLimit to 9 just before the picker
                                            // opens. Nine matches the image limit checked in
                                            // onActivityResult.
                                            App.photoPickLimit = 9;
                                            UiUtils.startIntent(AddDynamicActivity.this, new
                                                    Intent(AddDynamicActivity.this, PhotoShowActivity.class));
                                        } else {
                                            UiUtils.showMessage(AddDynamicActivity.this, getString(R.string.permission_err, "照相机相关"));
                                        }
                                    }
                                });
                    break;
                }
                case R.id.tack_photo_iv:
                {
                    new RxPermissions(AddDynamicActivity.this)
                                .request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new EmptyObserver<Boolean>()
                                {
                                    @Override public void onNext(Boolean aBoolean)
                                    {
                                        if (aBoolean) {
                                            // The callback stores the capture path; the image
                                            // itself is added when onActivityResult receives
                                            // REQUEST_CAPTURE with RESULT_OK.
                                            CameraUtil.takePhoto(AddDynamicActivity.this, new CameraUtil.CaptureCallback()
                                            {
                                                @Override public void onCaptured(String url)
                                                {
                                                    cameraImagePath = url;
                                                    pendingRequestCode = CameraUtil.REQUEST_CAPTURE;
                                                }
                                            });
                                        } else {
                                            UiUtils.showMessage(AddDynamicActivity.this, getString(R.string.permission_err, "照相机相关"));
                                        }
                                    }
                                });
                    break;
                }
            }
        }
    };
    
    @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 1000 is a single picked image from a content Uri. The cap of nine is checked before
            // the path is added. Unlike 1100, this branch does not add the path to
            // SelectedPhotos.paths.
            case 1000:
            {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectImage = data.getData();
                        String picFilePath = TextAndTimeUtils.getFilePathFromUri(
                                AddDynamicActivity.this, selectImage);
                        if (selectedImages != null && selectedImages.size() >= 9) {
                            UiUtils.showMessage(AddDynamicActivity.this, "最多只能上传9张图片！");
                            break;
                        }
                        selectedImages.add(picFilePath);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case CameraUtil.REQUEST_CAPTURE:
            {
                try {
                    if (resultCode == RESULT_OK) {
                        if (cameraImagePath != null) {
                            // A capture beyond nine images is rejected with a message and nothing
                            // is added.
                            if (selectedImages != null && selectedImages.size() >= 9) {
                                UiUtils.showMessage(AddDynamicActivity.this, "最多只能上传9张图片！");
                                break;
                            }
                            selectedImages.add(cameraImagePath);
                            // Unlike the 1000 branch, the captured path is also added to the
                            // shared list, so onResume keeps it.
                            SelectedPhotos.paths.add(cameraImagePath);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Drops the snapshot so the next post attempt always counts as changed and gets a new seq.
     */
    private void clearDraft() {
        lastContent = null;
        lastImages.clear();
    }

    /**
     * Returns true and records the current trimmed text and images as the new snapshot when there
     * is no snapshot, the text differs or the image list differs; otherwise it returns false.
     * Example: the first post has no snapshot, so it returns true; a retry with the same text and
     * images after a null result returns false and the old seq is resent.
     */
    private boolean isContentChanged() {
        boolean isChanged = false;
        if (lastContent == null ||
                !lastContent.equals(contentEdit.getText().toString().trim()) ||
                isImageListChanged()) {
            lastContent = contentEdit.getText().toString().trim();
            lastImages.clear();
            lastImages.addAll(selectedImages);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Compares size, then each path in order, so the same paths in a different order count as
     * changed.
     */
    private boolean isImageListChanged() {
        boolean isChanged = false;
        if (lastImages.size() != selectedImages.size()) {
            isChanged = true;
        } else {
            for (int i = 0; i < lastImages.size(); ++i) {
                if (!lastImages.get(i).equals(selectedImages.get(i))) {
                    isChanged = true;
                    break;
                }
            }
        }
        return isChanged;
    }

    /**
     * Runs postDynamic from doInBackground and passes its ResultBO to handlePostResult through
     * onResult.
     */
    private class PostDynamicTask extends LoadingTask
    {
        private String content;

        public PostDynamicTask(Context pContext, int pMainRes, int pFailRes)
        {
            super(pContext, pMainRes, pFailRes);

            // The text is read once, when the task is created; this is the value sent as content.
            content = contentEdit.getText().toString().trim();
        }

        @Override protected Object doInBackground(Object[] params)
        {
            return postDynamic(params);
        }

        @Override public void onResult(Object pResult)
        {
            handlePostResult((ResultBO)pResult);
        }

        /**
         * Builds the request, sends it and returns the parsed ResultBO, which is null when the
         * reply cannot be parsed.
         */
        protected ResultBO postDynamic(Object... params)
        {
            Map<String, Object> ps = new HashMap<>();
            ps.put("content", content);
            Map<String, File> fileMap = new HashMap<>();
            if (selectedImages.size() > 0) {
                for (int i = 0; i < selectedImages.size(); ++i) {
                    String filePath = selectedImages.get(i);
                    String fileExt = ImageUtil.getExtension(filePath);
                    String outputFilePath = null;
                    try {
                        // Each image is recompressed at quality 70 into a file named by the
                        // current time in milliseconds plus the source extension.
                        outputFilePath = ImageUtil.compressToFile(selectedImages.get(i), System.currentTimeMillis() + "."
                                + fileExt, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Images whose compression fails are left out, so the keys can skip numbers,
                    // e.g. attachs0 and attachs2 with no attachs1.
                    if (outputFilePath != null) {
                        fileMap.put("attachs" + i, new File(outputFilePath));
                    }
                }
            }

            // Reuse the previous sequence while content and images are unchanged.
            if (isContentChanged()) {
                // A new seq joins the current timestamp, the user id and a random code.
                seq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId()
                        + TextAndTimeUtils.generateRandomCode();
                ps.put("seq", seq);
            } else {
                ps.put("seq", seq);
            }
            String json = ApiHelper.postMultipart(ApiClient.buildUrl(ServiceInterface.postDynamic), RequestEncoder.encode(ServiceInterface.postDynamic, ps), fileMap);
            ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
            // The compressed temporary files are deleted after the request whatever the result.
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                if (entry != null) {
                    entry.getValue().delete();
                }
            }
            fileMap.clear();
            return result;
        }

        /**
         * A null result only shows a busy message and keeps the snapshot, so a retry reuses the
         * seq. Any non-null result clears it; a positive resultId counts as success and closes the
         * screen with RESULT_OK, and resultId -10 also opens the login screen.
         */
        public void handlePostResult(ResultBO result)
        {
            if (result != null) {
                clearDraft();
                if (result.getResultId() > 0) {
                    UiUtils.showMessage(AddDynamicActivity.this, result.getResultMsg());
                    ResultDataBO rd = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
                    // The experience message is shown only when the result data parses and reports
                    // a nonzero amount.
                    if (rd != null && rd.experience_num != 0) {
                        UiUtils.showMessage(AddDynamicActivity.this,
                                "+" + rd.experience_num + "点经验");
                    }
                    setResult(RESULT_OK);
                    UiUtils.hideKeyboard(contentEdit);
                    UiUtils.closeActivity(AddDynamicActivity.this);
                    // The shared picker list is cleared after a successful post, so the next
                    // compose screen starts empty.
                    if(SelectedPhotos.paths!=null) SelectedPhotos.paths.clear();
                } else {
                    UiUtils.showMessage(AddDynamicActivity.this, result.getResultMsg());
                    if (result.getResultId() == -10) {
                        Intent intent = new Intent(AddDynamicActivity.this, Login.class);
                        UiUtils.startIntent(AddDynamicActivity.this, intent );
                    }
                }
            } else {
                UiUtils.showMessage(AddDynamicActivity.this, "服务器繁忙，请重试！");
            }
        }
    }
}
