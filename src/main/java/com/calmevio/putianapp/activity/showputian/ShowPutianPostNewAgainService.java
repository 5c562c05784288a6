/*
 * Republishes a saved post in the background. It reads a ShowPutianMainBO from the start intent,
 * then checks the data, the network and the first thumbnail before calling uploadImage for image
 * 1. Each upload compresses one thumbnail and sends it on its own thread. On success that thread
 * either calls uploadImage for the next thumbnail or calls publishPost, which submits the form
 * with the collected image references. The fields uploadStep, imageInfo and postStarted carry the
 * state from one upload thread to the next, so the uploads must stay strictly one after another.
 */
package com.calmevio.putianapp.activity.showputian;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.model.ImageURLBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 展示普天-后台重新发布帖子：先逐张上传图片，再提交帖子
 */

public class ShowPutianPostNewAgainService extends Service
{

    private int imageIndex = 0;
    /**
     * Number of the thumbnail currently being uploaded, from 1 to 9. The upload thread reads it to
     * decide which thumbnail comes next, so it must be set before each uploadImage call.
     */
    private int uploadStep = 0;
    /**
     * Used only for the final asynchronous post submission; image uploads go through
     * ApiHelper.postMultipart instead.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Uploaded image references joined with '#', with no trailing separator. With three
     * thumbnails, step 1 leaves "a#", step 2 leaves "a#b#", and step 3 finds thumbnail 4 empty and
     * leaves "a#b#c" before publishing.
     */
    private String imageInfo = "";
    /**
     * The post being republished, read from the "tiezi" extra; when it is null, onStart stops the
     * service at once.
     */
    ShowPutianMainBO postData;
    /**
     * Makes publishPost run at most once per start, whichever upload step ends the chain.
     */
    boolean postStarted;
    @Override
    public void onCreate() {
    }


    @Override
    public void onStart(Intent intent,int startId)
    {
        super.onStart(intent, startId);
        // App.isPosting stays true while a repost is in progress. Every exit path, including
        // each early stopSelf below, sets it back to false.
        App.isPosting = true;
        // Cleared on every start so that a flag left over from an earlier run cannot block
        // publishing.
        postStarted = false;
        // A null intent or an intent without extras yields null here instead of throwing, and the
        // null check below then stops the service.
        postData = (intent != null && intent.getExtras() != null) ? (ShowPutianMainBO)intent.getExtras().getSerializable("tiezi") : null;
        if(postData != null)//非空判断
        {
            // Without a connection the user sees a message and nothing is uploaded.
            if (UiUtils.isNetworkConnected(this))//网络判断
            {
                //图片判断
                if(postData.getThumbnailUrl() != null && !postData.getThumbnailUrl().equals("")){
                    // Empties imageInfo from any earlier run before the first upload appends to
                    // it.
                    resetUploadState();
                    // uploadStep must match the image number passed to uploadImage, because the
                    // finished upload uses it to pick the next thumbnail.
                    uploadStep = 1;
                    uploadImage(postData.getThumbnailUrl(),1);
                }else {
                    // A post without a first thumbnail is not republished by this service; the
                    // service just stops.
                    App.isPosting = false;
                    stopSelf();
                }
            }else {
                UiUtils.showMessage(this, "请确认网络是否正常，稍后再试");
                App.isPosting = false;
                stopSelf();
            }
        }else {
            App.isPosting = false;
            stopSelf();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {

    }


    /**
     * Compresses one image and uploads it on a new thread, then continues the chain from inside
     * that thread. Each image therefore goes up on its own thread, and no two uploads overlap.
     * index only becomes part of the multipart field name.
     */
    private void uploadImage(final String filePath,final int index){
        new Thread(new Runnable()
        {
            @Override
            public void run() {

                HashMap<String,Object> postParam = new HashMap<String, Object>();
                Map<String, File> fileMap = new HashMap<String, File>();

                // The compressed copy keeps the source file's extension and is named after the
                // current time in milliseconds, at quality 70.
                String compress = ImageUtil.getFileExtension(filePath);
                String camera_path = null;
                try {
                    camera_path = ImageUtil.compressImage(filePath,
                            System.currentTimeMillis() + "." + compress,
                            70);
                } catch (FileNotFoundException e) {
                    // A missing source file leaves camera_path null, which falls into the failure
                    // path below.
                    e.printStackTrace();
                }

                // Every failure (no compressed file, no response, no result data, or a resultId
                // other than 1) clears App.isPosting and stops the service. Nothing is
                // published, so a failed upload also drops the images that were already uploaded.
                if(!TextUtils.isEmpty(camera_path))
                {
                    // The field name carries the image number, for example "attachs3" for the
                    // third thumbnail.
                    fileMap.put("attachs"+index, new File(camera_path));
                    // Blocking multipart upload with an empty encoded parameter map. It runs on
                    // this worker thread rather than the main thread, and a null response is
                    // handled as a failure.
                    String image = ApiHelper.postMultipart(ApiClient.buildUrl(ServiceInterface.postPicture),RequestEncoder.encode(ServiceInterface.postPicture, postParam),fileMap);
                    if(image != null) {
                        ResultBO resultBo = ApiHelper.fromJson(image, ResultBO.class);
                        if(resultBo != null && resultBo.getResultData() != null){
                            // resultData holds a second JSON document, which is parsed into
                            // ImageURLBO to get the uploaded image reference.
                            ImageURLBO imageURLBO = ApiHelper.fromJson(resultBo.getResultData(), ImageURLBO.class);
                            if (resultBo != null) {
                                if(resultBo.getResultId() == 1) {
                                    // 还有下一张图片则继续上传，否则提交帖子
                                    switch (uploadStep)
                                    {
                                        // Each case handles the image just uploaded. If the next
                                        // thumbnail is set, it appends this image with a '#' and
                                        // uploads the next one; otherwise it appends without a
                                        // separator and publishes. The chain stops at the first
                                        // empty thumbnail, so if thumbnail 2 is empty and
                                        // thumbnail 3 is set, only image 1 is sent.
                                        case 1:
                                            if(postData.getThumbnailUrl2() != null &&  !postData.getThumbnailUrl2().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 2;
                                                uploadImage(postData.getThumbnailUrl2(),2);
                                            }
                                            else
                                            {
                                                // This is the last image, so no '#' follows it and
                                                // the joined string never ends with the separator.
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    // publishPost only queues an asynchronous request
                                                    // and returns. The flag is set right after it, so
                                                    // the post is not submitted a second time.
                                                    publishPost();
                                                    postStarted = true;
                                                }

                                            }
                                            break;
                                        case 2:
                                            if(postData.getThumbnailUrl3() != null && !postData.getThumbnailUrl3().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 3;
                                                uploadImage(postData.getThumbnailUrl3(),3);
                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        case 3:
                                            if(postData.getThumbnailUrl4() != null && !postData.getThumbnailUrl4().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 4;
                                                uploadImage(postData.getThumbnailUrl4(),4);
                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        case 4:
                                            if(postData.getThumbnailUrl5() != null && !postData.getThumbnailUrl5().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 5;
                                                uploadImage(postData.getThumbnailUrl5(),5);

                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        case 5:
                                            if(postData.getThumbnailUrl6() != null && !postData.getThumbnailUrl6().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 6;
                                                uploadImage(postData.getThumbnailUrl6(),6);
                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        case 6:
                                            if(postData.getThumbnailUrl7() != null && !postData.getThumbnailUrl7().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 7;
                                                uploadImage(postData.getThumbnailUrl7(),7);
                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        case 7:
                                            if(postData.getThumbnailUrl8() != null && !postData.getThumbnailUrl8().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 8;
                                                uploadImage(postData.getThumbnailUrl8(),8);
                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        case 8:
                                            if(postData.getThumbnailUrl9() != null && !postData.getThumbnailUrl9().equals("")){
                                                imageInfo = imageInfo + imageURLBO.getImage() + "#";
                                                uploadStep = 9;
                                                uploadImage(postData.getThumbnailUrl9(),9);
                                            }
                                            else
                                            {
                                                imageInfo += imageURLBO.getImage();
                                                if(!postStarted)
                                                {
                                                    publishPost();
                                                    postStarted = true;
                                                }
                                            }
                                            break;
                                        // Reached after the ninth image, when uploadStep is 9, so
                                        // at most nine thumbnails are uploaded. It publishes
                                        // without looking for a further thumbnail.
                                        default:
                                            imageInfo += imageURLBO.getImage();
                                            if(!postStarted)
                                            {
                                                publishPost();
                                                postStarted = true;
                                            }
                                            break;
                                    }
                                }else {
                                    App.isPosting = false;
                                    stopSelf();
                                }
                            }
                            else
                            {
                                App.isPosting = false;
                                stopSelf();
                            }
                        }
                        else
                        {
                            App.isPosting = false;
                            stopSelf();
                        }
                    }
                    else
                    {
                        App.isPosting = false;
                        stopSelf();
                    }
                }
                else
                {
                    App.isPosting = false;
                    stopSelf();
                }
            }

        }).start();
    }


    /**
     * Sends the post form asynchronously with the image references collected in imageInfo. It
     * needs postData and App.currentUser to be non-null, since it reads fields from both directly.
     */
    private void publishPost()
    {
        Map<String, Object> form = new HashMap<String,Object>();

        form.put("cid", postData.getCid());
        form.put("title", postData.getTitle());
        form.put("content", postData.getContent());
        form.put("userId", App.currentUser.getUserId());
        // A republished post is always sent with isShare and vote_id set to 0.
        form.put("isShare",0);
        form.put("isAnonymous",postData.getIsNiming());
        form.put("group_id",postData.getGroup_id());
        form.put("vote_id", 0);
        form.put("image_info", imageInfo);

        // The form is encoded by RequestEncoder for the postNews interface before it is sent to
        // the URL built for the same interface.
        RequestParams params = RequestEncoder.buildRequestParams(ServiceInterface.postNews, form);
        httpClient.post(ApiClient.buildUrl(ServiceInterface.postNews),params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String s) {
                // The response is decoded only when it is non-empty; an empty string is passed on
                // unchanged.
                if(!TextUtils.isEmpty(s)) {
                    s = RequestEncoder.decode(s);
                }
                if(s != null) {
                    // A resultId of 1 marks success. Any other value leaves the local copy and the
                    // preference flags untouched, but the service still stops below.
                    if(ApiHelper.fromJson(s,ResultBO.class).getResultId() == 1) {
                        //发布成功后删除数据库数据
                        String escapedTitle = String.valueOf(postData.getTitle()).replace("'", "''");
                        // Deletes the stored post that matches both postTime and title, so a
                        // stored post with the same title but a different time is kept.
                        App.database.deleteByWhere(ShowPutianMainBO.class,"postTime = "+ postData.getPostTime() + " and title = '"+ escapedTitle+"'");
                        SharedPreferences sp = getSharedPreferences("teizi", Context.MODE_WORLD_READABLE);
                        SharedPreferences.Editor editor = sp.edit();
                        // is_save_faild is set to false and is_post to true. commit writes them
                        // synchronously, before the service stops.
                        editor.putBoolean("is_save_faild",false);
                        editor.putBoolean("is_post",true);
                        editor.commit();
                    }
                }
                // Reached after a successful post and after a rejected one alike, so the service
                // ends once any response arrives.
                App.isPosting = false;
                stopSelf();
            }

            @Override
            public void onFailure(Throwable throwable,String s) {
                // On a network or server failure the post is dropped without retry, and the local
                // copy stays in the database.
                super.onFailure(throwable,s);
                App.isPosting = false;
                stopSelf();
            }
        });
    }

    /**
     * Clears the collected image references before a new chain; onStart calls it before the first
     * upload.
     */
    private void resetUploadState()
    {
        imageInfo = "";
        imageIndex = 0;
    }


    /**
     * Message code 2 calls publishPost directly, without the postStarted check that the upload
     * chain uses; every other code is ignored.
     */
    Handler messageHandler = new Handler()
    {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    publishPost();
                    break;
                default:
                    break;
            }
        }
    };
}
