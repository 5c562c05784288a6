/*
 * Sends GET, POST, PUT and DELETE requests through OkGo with common device and signature headers.
 * It turns each reply, HTTP failure or offline check into an HttpResult and routes it by its what
 * value, either to a global listener or to a listener registered for that value. Uploads with
 * optional compression and file downloads run off the calling thread. Download progress and errors
 * go through a Handler to the DownloadListener set by the latest download. One shared instance
 * comes from getInstance, listeners must be registered before results arrive, and a few static
 * helpers send requests with caller callbacks instead.
 */
package com.caltezo.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.caltezo.R;
import com.caltezo.http.HttpResult.HttpResultLoadState;
import com.caltezo.http.HttpResult.HttpResultStatus;
import com.caltezo.util.AppPreferences;
import com.caltezo.util.DeviceIdUtil;
import com.caltezo.util.DeviceUtil;
import com.caltezo.util.FileUtil;
import com.caltezo.util.Logger;
import com.caltezo.util.MediaStoreUpdater;
import com.caltezo.util.SignUtil;
import com.luck.picture.lib.compress.Luban;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    public static final int DEFAULT_TAG = 0;
    private static final int MSG_PROGRESS = 1; // 更新进度条
    private static final int MSG_ERROR = 2; // error
    /**
     * Created lazily by getInstance; it keeps the Context and Handler thread of the first call.
     */
    private static HttpManager instance;
    /**
     * Maps a non-zero what value to its listener; addListener keeps only the first listener per
     * key.
     */
    private HashMap<Integer, ResultListener> listenerMap;
    /**
     * Receives results whose what is 0; while it is null those results are not delivered anywhere.
     */
    private ResultListener globalListener;
    private Context context;
    /**
     * A cached pool, so each download gets an idle or new thread rather than queueing behind
     * another one.
     */
    private ExecutorService threadPool;
    /**
     * Set by each startDownload and read on the Handler's thread. Every queued progress or error
     * message goes to whichever listener was set last, and messages handled while it is null
     * produce no callback.
     */
    private DownloadListener downloadListener;

    /**
     * 更新UI
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that constructs
            // HttpManager, and construction throws on a thread without one. Objects that are not
            // DownloadMessage and unknown what codes are passed over without a callback.
            if (downloadListener != null) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        if (msg.obj instanceof DownloadMessage) {
                            DownloadMessage downloadMessage = (DownloadMessage) msg.obj;
                            downloadListener.onProgress(downloadMessage.getProgress(), downloadMessage.getFileName(), downloadMessage.getTitle(), downloadMessage.getPath());
                        }
                        break;
                    case MSG_ERROR:
                        if (msg.obj instanceof DownloadMessage) {
                            DownloadMessage downloadMessage = (DownloadMessage) msg.obj;
                            downloadListener.onError(downloadMessage.getError(), downloadMessage.getTitle(), downloadMessage.getPath());
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Public, so separate instances with their own listener maps can exist beside the shared one.
     */
    public HttpManager(Context context) {
        super();
        // Kept for the instance's lifetime for strings, headers, connectivity checks and image
        // compression.
        this.context = context;
        initialize();
    }

    /**
     * 单例, 获取本类的实例
     */
    public static HttpManager getInstance(Context context) {
        // Later calls get the existing instance whatever Context they pass.
        synchronized (context) {
            if (instance == null) {
                instance = new HttpManager(context);
            }

            return instance;
        }
    }

    private void initialize() {
        listenerMap = new HashMap<>();
        threadPool = Executors.newCachedThreadPool();
    }

    /**
     * 生产出headers,每个接口都需要携带的参数
     */
    private HttpHeaders buildHeaders() {

        HttpHeaders headers = new HttpHeaders();
        // Each lookup that may throw sits in its own try, so a failure drops only that header and
        // the rest are still sent.
        try {
            headers.put("User-Agent", "" + DeviceUtil.getAppVersion(context) + " " + System.getProperty("http.agent"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Appends the current millisecond time to the device id; for example, id "abc" at time
            // 1234 gives "abc1234".
            headers.put("Request-Id", DeviceIdUtil.getDeviceId(context) + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.put("", DeviceUtil.getAppVersion(context));
        headers.put("device-os", "android");

        headers.put("", DeviceUtil.getDeviceModel());
        headers.put("device-ver", DeviceUtil.getOsVersion());
        // The signed text joins the app version, the device-os pair, the device-ver pair and the
        // model, built from the same values as the headers above. If SignUtil throws, the request
        // goes out with no sign header.
        String sign = "" + DeviceUtil.getAppVersion(context) + "" + "&" + "device-os" +
                "=" + "android";
        sign += "&" + "device-ver" + "=" + DeviceUtil.getOsVersion() + "" + DeviceUtil.getDeviceModel();
        try {
            SignUtil signer = new SignUtil();
            headers.put("sign", signer.sign(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read from preferences on every request, so a newly saved token applies to the next call.
        headers.put("access-token", AppPreferences.getInstance(context).getAccessToken());

        return headers;
    }

    /**
     * @param url    接口地址
     * @param params 参数
     * @param what   区分  全局唯一
     * @param key    回调ui 的key
     */
    public void post(String url, HashMap<String, String> params, final int what, final int tag, final HttpResultLoadState loadState, String key) {
        // Short form that passes Integer.MIN_VALUE as ignoreError, which is only copied into the
        // result. The long form takes ignoreError before key and tag last.
        post(url, params, what, loadState, Integer.MIN_VALUE, key, tag);
    }

    /**
     * @param url
     * @param params
     * @param what
     * @param loadState
     * @param ignoreError
     * @param key         回调ui 的key
     */
    public void post(String url, HashMap<String, String> params, final int what, final HttpResultLoadState loadState, final int ignoreError, final String key, final int tag) {

        // Offline, a NET_ERROR result is dispatched at once on the calling thread and no request
        // is made. Online, the request carries tag, so cancelTag(tag) can cancel it.
        if (NetworkUtils.isConnected(context)) {
            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).headers(buildHeaders())).params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    HttpResult result = new HttpResult();
                    try {
                        String strbody = response.body();
                        // A non-empty body counts as SUCCESS and an empty one as SERVICE_ERROR;
                        // either way the body and the code parsed from it are stored.
                        if (!TextUtils.isEmpty(strbody)) {
                            result.setStatus(HttpResultStatus.SUCCESS);
                            result.setMessage("");
                        } else {
                            result.setStatus(HttpResultStatus.SERVICE_ERROR);
                            result.setMessage(context.getString(R.string.lib_net_errors));
                        }
                        result.setBody(strbody);
                        // If ResponseCodeParser throws, the catch turns the status into
                        // SERVICE_ERROR even though the body was already set.
                        result.setResponseCode(ResponseCodeParser.parse(strbody));
                    } catch (Exception e) {
                        result.setStatus(HttpResultStatus.SERVICE_ERROR);
                        result.setMessage(context.getString(R.string.lib_net_errors));
                        e.printStackTrace();
                    }
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }

                @Override
                public void onError(Response<String> response) {
                    // HTTP and transport failures give SERVICE_ERROR with no body or parsed code
                    // set, so listeners can't tell these cases apart from the result alone.
                    super.onError(response);

                    HttpResult result = new HttpResult();
                    result.setStatus(HttpResultStatus.SERVICE_ERROR);
                    result.setMessage(context.getString(R.string.lib_net_errors));
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }
            });
        } else {
            HttpResult result = new HttpResult();
            result.setStatus(HttpResultStatus.NET_ERROR);
            result.setMessage(context.getString(R.string.lib_net_conn_error));
            result.setIgnoreError(ignoreError);
            result.setKey(key); // 回调ui 的key
            result.setLoadState(loadState);
            result.setTag(tag);
            result.setWhat(what);
            dispatchResult(result); // 分发结果
        }
    }

    /**
     * Runs on a new thread, so file checks and compression happen off the caller's thread before
     * sending. Its results set status, message, body, code, tag and what, but not key, load state
     * or ignoreError.
     */
    public void postFiles(final String url, final HashMap<String, String> params, final LinkedHashMap<String, String> files, final boolean isCompress, final int what, final int tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpParams paramsNew = new HttpParams();
                if (params != null) {
                    for (Map.Entry<String, String> item : params.entrySet()) {
                        paramsNew.put(item.getKey(), item.getValue(), new boolean[0]);
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, String> item : files.entrySet()) {
                        // Paths that FileUtil reports missing are skipped silently. A failure
                        // compressing or adding one file skips only that file, and the upload goes
                        // on with the rest.
                        if (FileUtil.isFileExists(item.getValue())) {
                            try {
                                File file = new File(item.getValue());
                                // With isCompress, the first file Luban returns for this input is
                                // sent under the same key in place of the original.
                                if (isCompress)
                                    paramsNew.put(item.getKey(), Luban.with(context).load(file).get().get(0));
                                else
                                    paramsNew.put(item.getKey(), file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Connectivity is checked only after the files are prepared, so an offline upload
                // still compresses first and then reports NET_ERROR from this background thread.
                if (NetworkUtils.isConnected(context)) {

                    ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).headers(buildHeaders())).params(paramsNew)).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            HttpResult result = new HttpResult();
                            try {
                                String strbody = response.body();
                                if (!TextUtils.isEmpty(strbody)) {
                                    result.setStatus(HttpResultStatus.SUCCESS);
                                    result.setMessage("");
                                } else {
                                    result.setStatus(HttpResultStatus.SERVICE_ERROR);
                                    result.setMessage(context.getString(R.string.lib_net_errors));
                                }
                                result.setBody(strbody);
                                result.setResponseCode(ResponseCodeParser.parse(strbody));
                            } catch (Exception e) {
                                result.setStatus(HttpResultStatus.SERVICE_ERROR);
                                result.setMessage(context.getString(R.string.lib_net_errors));
                                e.printStackTrace();
                            }

                            result.setTag(tag);
                            result.setWhat(what);
                            dispatchResult(result); // 分发结果
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);

                            HttpResult result = new HttpResult();
                            result.setStatus(HttpResultStatus.SERVICE_ERROR);
                            result.setMessage(context.getString(R.string.lib_net_errors));
                            result.setTag(tag);
                            result.setWhat(what);
                            dispatchResult(result); // 分发结果
                        }
                    });
                } else {
                    HttpResult result = new HttpResult();
                    result.setStatus(HttpResultStatus.NET_ERROR);
                    result.setMessage(context.getString(R.string.lib_net_conn_error));
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }
            }
        }).start();
    }

    /**
     * Short form of get with the same ignoreError default and argument reordering as the short
     * post.
     */
    public void get(String url, HashMap<String, String> params, final int what, final int tag, final HttpResultLoadState loadState, String key) {
        get(url, params, what, loadState, Integer.MIN_VALUE, key, tag);
    }

    public void get(String url, HashMap<String, String> params, final int what, final HttpResultLoadState loadState, final int ignoreError, final String key, final int tag) {
        // Same result flow as post. The params travel with an OkGo GET request, and the common
        // headers from buildHeaders are attached.
        if (NetworkUtils.isConnected(context)) {
            ((GetRequest) ((GetRequest) ((GetRequest) OkGo.get(url).tag(tag)).headers(buildHeaders())).params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    HttpResult result = new HttpResult();
                    try {
                        String strbody = response.body();
                        if (!TextUtils.isEmpty(strbody)) {
                            result.setStatus(HttpResultStatus.SUCCESS);
                            result.setMessage("");
                        } else {
                            result.setStatus(HttpResultStatus.SERVICE_ERROR);
                            result.setMessage(context.getString(R.string.lib_net_errors));
                        }
                        result.setBody(strbody);
                        result.setResponseCode(ResponseCodeParser.parse(strbody));
                    } catch (Exception e) {
                        result.setStatus(HttpResultStatus.SERVICE_ERROR);
                        result.setMessage(context.getString(R.string.lib_net_errors));
                        e.printStackTrace();
                    }
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);

                    HttpResult result = new HttpResult();
                    result.setStatus(HttpResultStatus.SERVICE_ERROR);
                    result.setMessage(context.getString(R.string.lib_net_errors));
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }
            });
        } else {
            HttpResult result = new HttpResult();
            result.setStatus(HttpResultStatus.NET_ERROR);
            result.setMessage(context.getString(R.string.lib_net_conn_error));
            result.setIgnoreError(ignoreError);
            result.setKey(key); // 回调ui 的key
            result.setLoadState(loadState);
            result.setTag(tag);
            result.setWhat(what);
            dispatchResult(result); // 分发结果
        }
    }

    // ----------------------------put--------------------------------------

    public void put(String url, HashMap<String, String> params, final int what, final int tag, final HttpResultLoadState loadState, String key) {
        // Short form of put, defaulting ignoreError to Integer.MIN_VALUE and moving tag to the
        // end.
        put(url, params, what, loadState, Integer.MIN_VALUE, key, tag);
    }

    /**
     * @param url         地址
     * @param params      参数
     * @param what        区分请求 作为1级唯一key的判断条件 用于分发请求
     * @param loadState
     * @param ignoreError
     * @param key         回调监听器的key
     */
    public void put(String url, HashMap<String, String> params, final int what, final HttpResultLoadState loadState, final int ignoreError, final String key, final int tag) {
        // Same flow as post with a PUT request: offline gives immediate NET_ERROR, a non-empty
        // body gives SUCCESS, and an empty body or a failure gives SERVICE_ERROR.
        if (NetworkUtils.isConnected(context)) {
            ((PutRequest) ((PutRequest) ((PutRequest) OkGo.put(url).tag(tag)).headers(buildHeaders())).params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    HttpResult result = new HttpResult();
                    try {
                        String strbody = response.body();
                        if (!TextUtils.isEmpty(strbody)) {
                            result.setStatus(HttpResultStatus.SUCCESS);
                            result.setMessage("");
                        } else {
                            result.setStatus(HttpResultStatus.SERVICE_ERROR);
                            result.setMessage(context.getString(R.string.lib_net_errors));
                        }
                        result.setBody(strbody);
                        result.setResponseCode(ResponseCodeParser.parse(strbody));
                    } catch (Exception e) {
                        result.setStatus(HttpResultStatus.SERVICE_ERROR);
                        result.setMessage(context.getString(R.string.lib_net_errors));
                        e.printStackTrace();
                    }
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);

                    HttpResult result = new HttpResult();
                    result.setStatus(HttpResultStatus.SERVICE_ERROR);
                    result.setMessage(context.getString(R.string.lib_net_errors));
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }
            });
        } else {
            HttpResult result = new HttpResult();
            result.setStatus(HttpResultStatus.NET_ERROR);
            result.setMessage(context.getString(R.string.lib_net_conn_error));
            result.setIgnoreError(ignoreError);
            result.setKey(key); // 回调ui 的key
            result.setLoadState(loadState);
            result.setTag(tag);
            result.setWhat(what);
            dispatchResult(result); // 分发结果
        }
    }

    // ----------------------------delete--------------------------------------

    /**
     * @param url    地址
     * @param params 参数
     * @param what   区分请求 作为1级唯一key的判断条件 用于分发请求
     */
    public void delete(String url, HashMap<String, String> params, final int what, final int tag, final HttpResultLoadState loadState, String key) {
        // Short form of delete with the same defaults as the other short forms.
        delete(url, params, what, loadState, Integer.MIN_VALUE, key, tag);
    }

    /**
     * @param url         地址
     * @param params      参数
     * @param what        区分请求 作为1级唯一key的判断条件 用于分发请求
     * @param loadState
     * @param ignoreError
     * @param key         回调监听器的key
     */
    public void delete(String url, HashMap<String, String> params, final int what, final HttpResultLoadState loadState, final int ignoreError, final String key, final int tag) {
        // Same flow as post with a DELETE request; key and loadState are copied into every result
        // so the listener can tell which call finished.
        if (NetworkUtils.isConnected(context)) {
            ((DeleteRequest) ((DeleteRequest) ((DeleteRequest) OkGo.delete(url).tag(tag)).headers(buildHeaders())).params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    HttpResult result = new HttpResult();
                    try {
                        String strbody = response.body();
                        if (!TextUtils.isEmpty(strbody)) {
                            result.setStatus(HttpResultStatus.SUCCESS);
                            result.setMessage("");
                        } else {
                            result.setStatus(HttpResultStatus.SERVICE_ERROR);
                            result.setMessage(context.getString(R.string.lib_net_errors));
                        }
                        result.setBody(strbody);
                        result.setResponseCode(ResponseCodeParser.parse(strbody));
                    } catch (Exception e) {
                        result.setStatus(HttpResultStatus.SERVICE_ERROR);
                        result.setMessage(context.getString(R.string.lib_net_errors));
                        e.printStackTrace();
                    }
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    HttpResult result = new HttpResult();
                    result.setStatus(HttpResultStatus.SERVICE_ERROR);
                    result.setMessage(context.getString(R.string.lib_net_errors));
                    result.setIgnoreError(ignoreError);
                    result.setKey(key); // 回调ui 的key
                    result.setLoadState(loadState);
                    result.setTag(tag);
                    result.setWhat(what);
                    dispatchResult(result); // 分发结果
                }
            });
        } else {
            HttpResult result = new HttpResult();
            result.setStatus(HttpResultStatus.NET_ERROR);
            result.setMessage(context.getString(R.string.lib_net_conn_error));
            result.setIgnoreError(ignoreError);
            result.setKey(key); // 回调ui 的key
            result.setLoadState(loadState);
            result.setTag(tag);
            result.setWhat(what);
            dispatchResult(result); // 分发结果
        }
    }

    // 下载文件
    public void downloadFile(final String url, final String dir, final String fileName, final String path,
                             DownloadListener listener) {
        // A null or empty fileName is ignored with no listener callback. Otherwise the download
        // runs on the pool and this method returns at once.
        if (!TextUtils.isEmpty(fileName)) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    startDownload(url, dir, fileName, path, listener);
                }
            });
        }
    }

    /**
     * 下载更新
     */
    protected void startDownload(String url, String dir, String fileName,
                                 String path, DownloadListener listener) {
        // Replaces the shared listener before downloading, so a download started later takes over
        // the callbacks of any download still running.
        this.downloadListener = listener;
        downloadToFile(url, dir, fileName, path);
    }

    /**
     * 下载文件到本地
     */
    private void downloadToFile(String url, String dir, String fileName,
                                String path) {
        long totalLength = 0L; // 文件总大小
        long downloadCount = 0L; // 已经下载好的大小
        int updateCount = 0; // 已通知的下载进度(百分比)
        // One DownloadMessage is reused for every message of this download, so each posted message
        // refers to the same object.
        DownloadMessage downloadMessage = new DownloadMessage();
        if (NetworkUtils.isConnected(context)) {
            try {
                URL urlnew = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlnew.openConnection();
                // Connect timeout is 10,000 ms; the read timeout expression evaluates to 200,000
                // ms.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(20 * 10000);
                conn.setRequestMethod("GET");
                // Asking for an unencoded body keeps getContentLength equal to the bytes actually
                // read, which both the percentage and the completion check below depend on.
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Any status other than 200, including other 2xx codes, is reported as an error
                // whose text is the status code, for example "404".
                if (conn.getResponseCode() == 200) {
                    totalLength = conn.getContentLength();
                    InputStream inputStream = conn.getInputStream();
                    // Written from offset 0 at dir/fileName, and that joined path is what progress
                    // messages report as fileName.
                    String filePath = dir + "/" + fileName;
                    RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                    byte[] buf = new byte[1024];
                    int numread = 0;
                    while ((numread = inputStream.read(buf)) != -1) {
                        raf.write(buf, 0, numread);
                        downloadCount += numread;
                        // A message goes out only when the whole percentage rises, so at most
                        // about 100 progress messages are posted. For a 2048-byte file read in
                        // 1024-byte chunks, the first chunk gives 100*1024/2048 = 50 > 0 and sends
                        // 50, and the second gives 100 > 50 and sends 100. The 100L keeps the
                        // product in long arithmetic for large files.
                        if (updateCount < ((100L * downloadCount) / totalLength)) {
                            Message msg = handler.obtainMessage(); // 获取一个消息
                            msg.what = MSG_PROGRESS; // 设置消息what
                            updateCount = (int) ((100L * downloadCount) / totalLength); // 更新当前进度
                            downloadMessage.setProgress(updateCount);
                            downloadMessage.setPath(path);
                            downloadMessage.setTitle(fileName);
                            downloadMessage.setFileName(dir + "/" + fileName);
                            msg.obj = downloadMessage;
                            handler.sendMessage(msg); // 发送
                        }
                    }
                    // When the byte count equals the declared length, a final 100 is posted, so in
                    // the example above the listener sees 100 twice. If the counts differ, no
                    // completion message is sent.
                    if (downloadCount == totalLength) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_PROGRESS;
                        downloadMessage.setProgress(100);
                        downloadMessage.setPath(path);
                        downloadMessage.setTitle(fileName);
                        downloadMessage.setFileName(dir + "/" + fileName);
                        msg.obj = downloadMessage;
                        handler.sendMessage(msg);
                    }
                    inputStream.close();
                    Logger.debug("", "");
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ERROR;
                    fillMessage(downloadMessage, fileName, conn.getResponseCode() + "", path);
                    msg.obj = downloadMessage;
                    handler.sendMessage(msg);
                    System.out.println("" + conn.getResponseCode());
                    Logger.debug("", "");
                }
                conn.disconnect();
            } catch (Error e) {
                MediaStoreUpdater.freeMemory();
                Message msg = handler.obtainMessage(); // 获取一个消息
                msg.what = MSG_ERROR; // 设置消息what
                fillMessage(downloadMessage, fileName, e.getMessage(), path);
                msg.obj = downloadMessage;
                handler.sendMessage(msg); // 发送
                System.out.println("" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                // Exceptions from building the URL, connecting, reading or writing are reported
                // with their message, which may be null.
                Message msg = handler.obtainMessage(); // 获取一个消息
                msg.what = MSG_ERROR; // 设置消息what
                fillMessage(downloadMessage, fileName, e.getMessage(), path);
                msg.obj = downloadMessage;
                handler.sendMessage(msg); // 发送
                e.printStackTrace();
                System.out.println("" + e.toString());
            }
        } else {
            // Offline, nothing is downloaded and the error message carries no text.
            Message msg = handler.obtainMessage();
            msg.what = MSG_ERROR;
            fillMessage(downloadMessage, fileName, "", path);
            msg.obj = downloadMessage;
            handler.sendMessage(msg);
        }
    }

    /**
     * 填充错误消息
     */
    private void fillMessage(DownloadMessage downloadMessage, String title,
                             String error, String path) {
        // Sets only error, title and path; progress and fileName keep whatever the message already
        // held.
        downloadMessage.setError(error);
        downloadMessage.setTitle(title);
        downloadMessage.setPath(path);
    }

    /**
     * Cancels OkGo requests sent with this tag value. That covers the instance methods,
     * uploadFiles, and getAsync or postAsync whose what matches.
     */
    public void cancelTag(int tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * Each listener first gets onResult with the whole result, then onSuccess for SUCCESS or
     * onFailure for NET_ERROR and SERVICE_ERROR. Any other status gets only onResult.
     */
    private void dispatchResult(HttpResult result) {
        int what = result.getWhat();
        // A what of 0 with no global listener matches neither branch, because the second also
        // needs a non-zero what, so the result is dropped.
        if (what == 0 && this.globalListener != null) {
            this.globalListener.onResult(result); // 回调原来信息
            if (result.getStatus() == HttpResultStatus.SUCCESS) { // 正常data 是data 字段的值
                Logger.debug("strbody", "" +  result.getBody());
                this.globalListener.onSuccess(result.getCode(), result.getKey(), result.getBody(), result.getLoadState(), result.getResultText()); // 回调对应的ui
            } else if (result.getStatus() == HttpResultStatus.NET_ERROR || result.getStatus() == HttpResultStatus.SERVICE_ERROR) {
                this.globalListener.onFailure(result.getCode(), result.getStatus(), result.getLoadState(), result.getMessage());
            }
        } else if (listenerMap != null && what != 0) {
            // If no listener is registered for what, the null lookup throws inside this try and
            // the result only prints a stack trace. Exceptions from the listener's own callbacks
            // are caught the same way and stop the remaining callbacks.
            try {
                // 1.通过result 获取回调监听器
                ResultListener resultListener = listenerMap.get(what);

                // 2.分发回调
                resultListener.onResult(result);
                if (result.getStatus() == HttpResultStatus.SUCCESS) { // 正常data 是data 字段的值
                    Logger.debug("strbody", "" +  result.getBody());
                    resultListener.onSuccess(result.getCode(), result.getKey(), result.getBody(), result.getLoadState(), result.getResultText()); // 回调对应的ui
                } else if (result.getStatus() == HttpResultStatus.NET_ERROR || result.getStatus() == HttpResultStatus.SERVICE_ERROR) {
                    resultListener.onFailure(result.getCode(), result.getStatus(), result.getLoadState(), result.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册监听
     *
     * @param listener 监听器
     * @param what     监听器对应Activity的Tasks
     */
    public void addListener(ResultListener listener, int what) {
        // A second listener for the same what is ignored; to replace one, remove the old listener
        // first.
        if (!listenerMap.containsKey(what)) {
            listenerMap.put(what, listener);
        }
    }


    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeListener(ResultListener listener) {
        // Removes every entry mapped to this listener, so a listener registered under several what
        // values leaves all of them; matching follows the listener's equals.
        listenerMap.values().removeAll(Collections.singleton(listener));
    }

    /**
     * 设置全局监听(what 为 0 的请求)
     *
     * @param listener
     */
    public void setGlobalListener(ResultListener listener) {
        // Passing null stops delivery of results whose what is 0.
        this.globalListener = listener;
    }


    /**
     * Callbacks run on whichever thread dispatchResult runs on. Offline results are dispatched on
     * the thread that made the call, which for postFiles is its own background thread.
     */
    public interface ResultListener {
        /**
         * @param code
         * @param status
         * @param loadState
         * @param result
         */
        void onFailure(int code, HttpResultStatus status, HttpResultLoadState loadState, String result);

        /**
         * @param code
         * @param key
         * @param bodyData  接口的本次返回的data 值
         * @param loadState
         */
        void onSuccess(int code, String key, String bodyData, HttpResultLoadState loadState, String strResult);

        /**
         * 结果
         *
         * @param result 接口返回的结果参数
         */
        void onResult(HttpResult result);
    }


    /**
     * Called on the Handler's thread. onProgress receives the percentage, the full saved path, the
     * file name as title and the caller's path; onError receives the error text, the file name and
     * the caller's path.
     */
    public interface DownloadListener {
        void onProgress(int progress, String fileName, String title, String path);

        void onError(String error, String title, String path);
    }

    //===============================================================

    /**
     * @param url
     * @param params
     * @param what
     * @param callback void
     * @Title: getAsync
     * @Description: get异步请求
     */
    public static void getAsync(String url, HttpParams params, int what, StringCallback callback) {
        ((GetRequest) ((GetRequest) OkGo.get(url).params(params)).tag(what)).execute(callback);
    }

    /**
     * @param url
     * @param params
     * @param what
     * @param callback post异步请求
     */
    public static void postAsync(String url, HttpParams params, int what, StringCallback callback) {
        ((PostRequest) ((PostRequest) OkGo.post(url).params(params)).tag(what)).execute(callback);
    }

    /**
     * 上传文件
     *
     * @param context
     * @param url      地址
     * @param params   参数
     * @param files    文件列表
     * @param tag      标识
     * @param callback
     */
    public static void uploadFiles(Context context, String url, Map<String, String> params,
                                   LinkedHashMap<String, String> files,
                                   boolean isCompress, int tag, StringCallback callback) {
        // Builds the same parameters as postFiles, but on the calling thread, including any
        // compression. It sends without the common headers or result dispatch, so the caller's
        // callback gets the raw response, and unlike getAsync and postAsync its tag is a separate
        // argument.
        HttpParams paramsNew = new HttpParams();
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                paramsNew.put(item.getKey(), item.getValue(), new boolean[0]);
            }
        }
        if (files != null) {
            for (Map.Entry<String, String> item : files.entrySet()) {
                if (FileUtil.isFileExists(item.getValue())) {
                    try {
                        File file = new File(item.getValue());
                        if (isCompress) {
                            paramsNew.put(item.getKey(), Luban.with(context).load(file).get().get(0));
                        } else {
                            paramsNew.put(item.getKey(), file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ((PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).params(paramsNew)).execute(callback);
    }
}
