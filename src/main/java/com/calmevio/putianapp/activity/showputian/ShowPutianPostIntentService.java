/*
 * Uploads a locally drafted post in the background, using the serialized "info" record for up to
 * nine image paths and the text fields. Every image is checked on disk first, then compressed to a
 * temporary copy and sent in its own multipart request. The returned URLs are joined into
 * image_info for a final text request. The outcome is stored back into App.database through
 * sendStatus: 4 when an image file is missing, 2 on an upload or post failure, 3 once the text
 * post succeeds.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.model.ImageURLBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ShowPutianPostIntentService extends IntentService {
    /**
     * Tag for every log line here; progress and errors alike go through Log.e.
     */
    String logTag = "IntentService";

    public ShowPutianPostIntentService() {
        super("ShowPutianPostIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without touching the database.
        if (intent != null) {
            StringBuilder imageInfoBuilder = new StringBuilder();
            ShowPutianMainBO showPutianMainBO = (ShowPutianMainBO) intent.getSerializableExtra("info");
            // With no record there is no row to update, so the intent is only logged.
            if (showPutianMainBO == null) {
                Log.e("ShowPutianMainBO", "ShowPutianMainBO---> info  is null");
            } else {
                // Slots are read in order 1 to 9 and empty ones skipped, so list positions are
                // compact. Example: only slots 1 and 3 set gives two entries, uploaded as attachs0
                // and attachs1.
                List<String> imageList = new ArrayList<>();
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl2())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl2());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl3())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl3());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl4())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl4());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl5())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl5());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl6())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl6());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl7())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl7());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl8())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl8());
                }
                if (!TextUtils.isEmpty(showPutianMainBO.getThumbnailUrl9())) {
                    imageList.add(showPutianMainBO.getThumbnailUrl9());
                }
                Map<String, File> postImages = new HashMap<>();
                // All files are checked before any upload, so a missing one marks the record 4
                // with nothing sent; this path stores with save rather than the seq-keyed update
                // used elsewhere.
                for (int i = 0; i < imageList.size(); i++) {
                    if (!fileExists(imageList.get(i))) {
                        Log.e(logTag, "发现图片不存在：上传失败");
                        showPutianMainBO.setSendStatus(4);
                        App.database.save(showPutianMainBO);
                        return;
                    }
                }
                Log.e(logTag, "开始逐个发送图片");
                // Each file is checked again right before its own upload, with the same status 4
                // outcome.
                for (int index = 0; index < imageList.size(); index++) {
                    if (!fileExists(imageList.get(index))) {
                        Log.e(logTag, "发现图片不存在：上传失败");
                        showPutianMainBO.setSendStatus(4);
                        App.database.save(showPutianMainBO);
                        return;
                    }
                    // params stays empty for image uploads; the image itself travels in files.
                    Map<String, Object> params = new HashMap<>();
                    Map<String, File> files = new HashMap<>();
                    String filePath;
                    // The compressed copy keeps the source's file type and is named from the
                    // current time in milliseconds.
                    String fileType = ImageUtil.getFileType(imageList.get(index));
                    try {
                        filePath = ImageUtil.compressImage(imageList.get(index), System.currentTimeMillis() + "." + fileType, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        filePath = null;
                    }
                    // A compression failure, including FileNotFoundException mapped to null above,
                    // ends the whole post with status 2.
                    if (TextUtils.isEmpty(filePath)) {
                        Log.e(logTag, "发送图片失败：path是空");
                        showPutianMainBO.setSendStatus(2);
                        App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                        return;
                    }
                    // files carries only this request's image, while postImages collects every
                    // compressed copy so deleteFiles can remove them all at once.
                    files.put("attachs" + index, new File(filePath));

                    postImages.put("attachs" + index, new File(filePath));
                    // One blocking multipart request per image on this worker thread; the form key
                    // is "attachs" plus the index.
                    String json = ApiHelper.postMultipart(
                            ApiClient.buildUrl(ServiceInterface.postPicture),
                            RequestEncoder.encode(ServiceInterface.postPicture,params), files);
                    if (json != null) {
                        ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
                        // A response that cannot be parsed or has no resultData fails the whole
                        // post with status 2, so no image is left out of image_info.
                        if (result != null && result.getResultData() != null) {
                            // The uploaded image's URL comes from resultData, which is parsed
                            // before resultId is checked.
                            ImageURLBO imageUrlBO = ApiHelper.fromJson(result.getResultData(), ImageURLBO.class);
                            // Any resultId other than 1 rejects this image and the whole post;
                            // later images are not sent.
                            if (result.getResultId() != 1) {
                                Log.e(logTag, "发送图片失败：result.getResultId() 不等于1");
                                showPutianMainBO.setSendStatus(2);
                                App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                                deleteFiles(postImages);
                                return;
                            }
                            // URLs are joined with "#" and no trailing separator. For example,
                            // three images give "a#b#c".
                            imageInfoBuilder.append(index == imageList.size() - 1 ? imageUrlBO.getImage() : imageUrlBO.getImage() + "#");
                        } else {
                            Log.e(logTag, "发送图片失败：resultData=null");
                            showPutianMainBO.setSendStatus(2);
                            App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                            deleteFiles(postImages);
                            return;
                        }
                    } else {
                        Log.e(logTag, "发送图片失败：json=null");
                        showPutianMainBO.setSendStatus(2);
                        App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                        deleteFiles(postImages);
                        return;
                    }
                }

                // Reached only when every image uploaded; it deletes the compressed copies, never
                // the original files.
                deleteFiles(postImages);

                Log.e(logTag, "发送图片成功");

                // Fields of the text post; isShare and vote_id are always 0 here. App.currentUser
                // must be set, since its user id is read directly.
                Map<String, Object> params = new HashMap<>();
                params.put("cid", showPutianMainBO.getCid());
                params.put("title", showPutianMainBO.getTitle());
                params.put("content", showPutianMainBO.getContent());
                params.put("userId", App.currentUser.getUserId());
                params.put("isShare", 0);
                params.put("isAnonymous", showPutianMainBO.getIsNiming());
                params.put("group_id", showPutianMainBO.getGroup_id());
                params.put("vote_id", 0);
                // With no images the builder is empty, so image_info is "" and the text is still
                // posted.
                params.put("image_info", imageInfoBuilder.toString());
                params.put("seq", showPutianMainBO.getSeq());

                Log.e(logTag, "开始发送文字信息");
                String json = ApiClient.postSync(
                        RequestEncoder.encode(ServiceInterface.postNews, params),
                        ServiceInterface.postNews);
                Log.e(logTag, "发送文字信息成功");
                // Only a non-empty response is decoded; an empty one skips the null branch and
                // goes straight to parsing.
                if (!TextUtils.isEmpty(json))
					json = RequestEncoder.decode(json);
                if (json == null) {
                    Log.e(logTag, "发送文字信息失败");
                    showPutianMainBO.setSendStatus(2);
                    App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                    Log.e(logTag, "onFailure_update:seq='" + showPutianMainBO.seq
                            + "'****发布失败");
                } else {
                    ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
                    // Only resultId 1 counts as published and sets status 3; a missing or other
                    // result sets 2.
                    if (result != null && result.getResultId() == 1) {
                        showPutianMainBO.setSendStatus(3);
                        App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                        Log.e(logTag, "onSuccess_update:seq='" + showPutianMainBO.seq
                                + "'****发布成功");
                    } else {
                        showPutianMainBO.setSendStatus(2);
                        App.database.update(showPutianMainBO, "seq='" + showPutianMainBO.seq + "'");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Deletes each file and empties the map, so a second call on the same map does nothing.
     */
    public void deleteFiles(Map<String, File> files) {
        if (files != null) {
            Set<Map.Entry<String, File>> set = files.entrySet();
            for (Map.Entry<String, File> aSet : set) {
                if (aSet != null) {
                    aSet.getValue().delete();
                }
            }
            files.clear();
        }
    }

    /**
     * Any exception counts as missing; new File(null) throws NullPointerException, so a null path
     * gives false instead of ending the service call.
     */
    public boolean fileExists(String path) {
        boolean exists;
        try {
            exists = new File(path).exists();
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

}
