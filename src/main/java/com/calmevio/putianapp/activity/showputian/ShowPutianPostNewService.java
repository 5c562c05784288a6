/*
 * Uploads a set of chosen photos and then submits a post that points to them. onStart checks the
 * network and SelectedPhotos.paths, clears the URL buffer and calls uploadImage(0). Each upload
 * runs on its own thread, and its success branch adds the returned URL to imageInfo and starts the
 * next upload, so photos go strictly one after another. When the next path is missing or empty, or
 * the ninth photo has finished, postArticle sends the stored text fields plus imageInfo and writes
 * the result back into the same preferences. picIndex, imageInfo and postStarted carry the state
 * through this chain.
 */
package com.calmevio.putianapp.activity.showputian;

import android.annotation.SuppressLint;
import android.app.Service;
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
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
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
 * Background service that uploads the photos in SelectedPhotos.paths one by one, joins their
 * returned URLs, and then posts the article whose text fields are stored in the "teizi"
 * preferences. App.isPosting stays true for as long as the service is working and is set back to
 * false on every exit path.
 */
public class ShowPutianPostNewService extends Service {
    private int cursor = 0;
    /**
     * One more than the index of the photo whose upload response is awaited: set to 1 before
     * uploadImage(0), and raised to k+1 just before uploadImage(k) is called, so the switch in the
     * response handler can tell which photo just finished.
     */
    private int picIndex = 0;
    // 网络请求
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Image URLs returned by the server, joined with '#' and with no trailing '#', e.g. "u0#u1#u2"
     * for three photos; sent as image_info by postArticle.
     */
    private String imageInfo = "";

    private int retryCount = 0;
    private int failCount = 0;

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Set before any check so that the flag reads true while work is pending; each early
        // return below clears it again.
        App.isPosting = true;
        postStarted = false;
        // Without a connection the user gets a toast and nothing is uploaded or posted.
        if (!UiUtils.isNetworkConnected(ShowPutianPostNewService.this)) {
            UiUtils.showMessage(ShowPutianPostNewService.this, "请确认网络是否正常，稍后再试");
            App.isPosting = false;
            ShowPutianPostNewService.this.stopSelf();
            return;
        }
        // A null or empty photo list ends the service without posting anything, so a post is only
        // sent after at least one image upload succeeds.
        if (SelectedPhotos.paths == null || SelectedPhotos.paths.size() <= 0) {
            App.isPosting = false;
            ShowPutianPostNewService.this.stopSelf();
            return;
        }
        // An empty first path also counts as "no photos", because uploadImage(0) would have
        // nothing to compress.
        if (SelectedPhotos.paths.size() > 0
                && TextUtils.isEmpty(SelectedPhotos.paths.get(0))) {
            App.isPosting = false;
            ShowPutianPostNewService.this.stopSelf();
            return;
        }
        // Clears the URL buffer so URLs from an earlier start on this same service instance are
        // not carried into the new post.
        resetUploadState();

        // picIndex must be 1 when the first response arrives, so it is set before the first upload
        // thread is started.
        picIndex = 1;
        uploadImage(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Compresses and uploads SelectedPhotos.paths[index] on a new background thread and, on
     * success, either starts the upload of the next path (which opens yet another thread) or calls
     * postArticle. Any failure clears App.isPosting and stops the service, dropping the URLs
     * gathered so far.
     */
    private void uploadImage(final int index) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String imgPath;
                HashMap<String, Object> params = new HashMap<String, Object>();
                Map<String, File> files = new HashMap<String, File>();
                // The extension of the source path is reused in the compressed file's name, and
                // the current time in milliseconds gives that name per call.
                String ext = ImageUtil.getExtension(SelectedPhotos.paths.get(index));
                try {
                    // A missing source file is caught and treated like any other failed
                    // compression: imgPath becomes null and the empty check below stops the
                    // service.
                    imgPath = ImageUtil.compressImage(SelectedPhotos.paths.get(index),
                            System.currentTimeMillis() + "." + ext, 70);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    imgPath = null;
                }
                if (TextUtils.isEmpty(imgPath)) {
                    App.isPosting = false;
                    ShowPutianPostNewService.this.stopSelf();
                    return;
                }
                // The multipart field name carries the photo index, e.g. "attachs0" for the first
                // photo and "attachs3" for the fourth.
                files.put("attachs" + index, new File(imgPath));
                String url = ApiClient.buildUrl(ServiceInterface.postPicture);
                // The request body is built from an empty parameter map, so the file part is the
                // only payload.
                String content = RequestEncoder.encode(ServiceInterface.postPicture,
                        params);
                String json = ApiHelper.postMultipart(url, content, files);
                // A null response ends the chain at the else branch below with no post sent.
                if (json != null) {
                    ResultBO getBo = ApiHelper.fromJson(json, ResultBO.class);
                    // A response without resultData cannot yield an image URL, so the chain stops
                    // here rather than appending a missing value.
                    if (getBo == null || getBo.getResultData() == null) {
                        App.isPosting = false;
                        ShowPutianPostNewService.this.stopSelf();
                        return;
                    }
                    ImageURLBO image = ApiHelper.fromJson(getBo.getResultData(),
                            ImageURLBO.class);
                    if (getBo != null) {
                        // Only resultId 1 counts as a successful upload; any other id stops the
                        // service.
                        if (getBo.getResultId() == 1) {
                            // Each numbered case does the same thing: picIndex is both the 1-based
                            // number of the photo just uploaded and the 0-based index of the next
                            // path. Trace with three non-empty paths: case 1 sees path[1], appends
                            // "u0#", sets picIndex 2 and uploads index 1; case 2 appends "u1#",
                            // sets 3 and uploads index 2; case 3 finds 3 is not below size 3,
                            // appends "u2" and posts.
                            switch (picIndex) {
                                case 1:
                                    // The chain also ends early at the first empty path, e.g.
                                    // paths ["a", "", "c"] post only the URL of "a".
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 2;
                                        uploadImage(1);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        // postStarted makes sure postArticle runs only once per
                                        // start, even if more than one branch reaches this point.
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 3;
                                        uploadImage(2);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 3:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 4;
                                        uploadImage(3);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 4:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 5;
                                        uploadImage(4);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 5:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 6;
                                        uploadImage(5);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 6:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 7;
                                        uploadImage(6);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 7:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 8;
                                        uploadImage(7);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;
                                case 8:
                                    if (picIndex < SelectedPhotos.paths.size()
                                            && !TextUtils
                                            .isEmpty(SelectedPhotos.paths
                                                    .get(picIndex))) {
                                        imageInfo = imageInfo
                                                + image.getImage() + "#";
                                        picIndex = 9;
                                        uploadImage(8);
                                    } else {
                                        imageInfo = imageInfo
                                                + image.getImage();
                                        if (!postStarted) {
                                            postArticle();
                                            postStarted = true;
                                        }
                                    }
                                    break;

                                // Reached when picIndex is 9, i.e. after the ninth photo (index
                                // 8); its URL is appended without '#' and the post is sent, so
                                // paths beyond index 8 are never uploaded.
                                default:
                                    imageInfo = imageInfo + image.getImage();
                                    if (!postStarted) {
                                        postArticle();
                                        postStarted = true;
                                    }
                                    break;
                            }
                        } else {
                            App.isPosting = false;
                            ShowPutianPostNewService.this.stopSelf();
                            return;
                        }
                    }
                } else {
                    App.isPosting = false;
                    ShowPutianPostNewService.this.stopSelf();
                    return;
                }
            }
        }).start();
    }

    /**
     * Builds the post request from the "teizi" preferences and imageInfo and sends it through the
     * shared AsyncHttpClient. Missing keys fall back to 0 or the empty string.
     */
    private void postArticle() {
        final SharedPreferences sp = this.getSharedPreferences("teizi",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        int cid = sp.getInt("cid", 0);
        String title = sp.getString("title", "");
        String content = sp.getString("content", "");
        Map<String, Object> params = new HashMap<String, Object>();
        int group_id = sp.getInt("group_id", 0);
        int vote_id = sp.getInt("vote_id", 0);
        params.put("cid", cid);
        params.put("title", title);
        params.put("content", content);
        // App.currentUser must be set before this runs, since its user id is read unconditionally.
        params.put("userId", App.currentUser.getUserId());
        // isShare is always sent as 0, while isAnonymous comes from the stored preferences.
        params.put("isShare", 0);
        params.put("isAnonymous", sp.getInt("isAnonymous", 0));
        params.put("group_id", group_id);
        params.put("vote_id", vote_id);
        params.put("image_info", imageInfo);
        // Parameters are encoded for the postNews interface; the same interface name selects the
        // URL, so both must stay in step.
        RequestParams p = RequestEncoder.buildRequestParams(ServiceInterface.postNews, params);
        String url = ApiClient.buildUrl(ServiceInterface.postNews);
        httpClient.post(url, p, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                // The response is decoded only when it has text; a null response skips parsing and
                // just ends the service.
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }

                if (content != null) {
                    ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
                    // resultId 1 stores post_success=true and 0 stores false; both also set
                    // is_post=true so a reader of these preferences knows a result is present. Any
                    // other id, or an unparsable body, leaves both keys unchanged.
                    if (bo != null && bo.getResultId() == 1) {
                        editor.putBoolean("post_success", true);
                        editor.putBoolean("is_post", true);
                        editor.commit();
                    } else if (bo != null && bo.getResultId() == 0) {
                        editor.putBoolean("post_success", false);
                        editor.putBoolean("is_post", true);
                        editor.commit();
                    }
                }
                // The service stops after any parsed or unparsed success response, so the flag is
                // cleared here and not inside the branches above.
                App.isPosting = false;
                ShowPutianPostNewService.this.stopSelf();
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
                // On a network or HTTP failure nothing is written to the preferences; only the
                // posting flag is cleared.
                App.isPosting = false;
                ShowPutianPostNewService.this.stopSelf();
            }

        });
    }

    /**
     * Reset to false in onStart and set to true right after postArticle is first called from the
     * upload chain.
     */
    boolean postStarted;

    /**
     * Empties the joined URL string and sets cursor back to 0 before a new upload run.
     */
    private void resetUploadState() {
        imageInfo = "";
        cursor = 0;
    }

    // 消息处理
    Handler uploadHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    postArticle();
                    break;
            }
        }
    };
}
