/*
 * Runs one download as an AsyncTask. doInBackground passes the request to download, which
 * registers the destination path in a static map, sends a request carrying the cached validators,
 * and streams either the HTTP body (200) or the cached local file (304) into the destination.
 * copyStream publishes percentage progress and a kilobytes-per-second speed. onProgressUpdate and
 * onPostExecute pass these, and the final outcome, to the DownloadListener on the main thread.
 * Because the running map is shared and keyed by path, a second task for a path already in
 * progress cancels itself. cancelTask stops a copy by setting the cancelled flag, which the copy
 * loop reads.
 */
package com.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class Downloader extends AsyncTask<DownloadRequest, Integer, Void> {
    DownloadRequest request = null;
    int contentLength;
    int speed;
    File outFile;
    boolean cancelled = false;
    boolean failed;
    int errorCode = 0;
    int priority ;
    DownloadListener listener;
    Context context;
    NotificationManager notificationManager;
    String filePath;
    String tag;

    /**
     * Shared by every Downloader and keyed by destination path. Entries are added in download and
     * removed in finish or onCancelled.
     */
    private static HashMap<String, Downloader> running = new HashMap<String, Downloader>();

    public Downloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void copyStream(BufferedInputStream input, BufferedOutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0, n = 0, bytesDownloadedSinceLastUpdate = 0, progress=0, oldProgress=0;
        long lastUpdateTime, timeSinceLastUpdate;
        lastUpdateTime = System.currentTimeMillis();

        // The flag is checked after each read, so a buffer that has already been read when
        // cancellation is seen is not written.
        while ((n = input.read(buffer)) != -1 && !cancelled) {
            output.write(buffer, 0, n);
            count += n;
            bytesDownloadedSinceLastUpdate += n;
            // For example, 262144 bytes copied of a 1048576-byte length gives 25.
            progress = (int) ((count / (double) contentLength) * 100);
            long currentTimeMillis = System.currentTimeMillis();
            // Progress is published only when the whole percentage rises, which limits UI
            // callbacks.
            if (progress - oldProgress > 0) {
                timeSinceLastUpdate = currentTimeMillis - lastUpdateTime;
                // Speed is recomputed at most about once per second; in between, the last value is
                // reported again.
                if(timeSinceLastUpdate > 1000) {
                    // The 1000L makes the product a long so it cannot overflow an int. For
                    // example, 2097152 bytes over 2000 ms gives 2048000 after the shift, divided
                    // by 2000 gives 1024.
                    int downloadSpeedKbPerSec = (int) ((bytesDownloadedSinceLastUpdate * 1000L >> 10) / timeSinceLastUpdate); // kilobytes per second
                    lastUpdateTime = currentTimeMillis;
                    bytesDownloadedSinceLastUpdate = 0;
                    speed = downloadSpeedKbPerSec;
                }
                publishProgress(progress);
            }
            oldProgress = progress;
        }
        // The final 100 is sent unless the copy was cancelled; it is still sent if cancellation
        // came only after every byte was copied.
        if (!cancelled || count == contentLength) {
            progress=100;
            publishProgress(progress);
        }
    }

    /**
     * This one size is used for the read buffer and for both buffered streams.
     */
    public static final int BUFFER_SIZE = 1024 * 512;

    protected Void download(DownloadRequest... params) {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        request = params[0];
        URL url = request.getUrl();
        context = request.context;
        priority = request.priority;
        filePath = request.getLocalPath();
        tag = request.getTag();
        File outputFile = new File(filePath);

        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. onCancelled
        // removes the map entry only when this instance owns it, so the running task keeps its
        // entry.
        if (isRunning(filePath)) {
            cancel(true);
            return null;
        } else {
            running.put(filePath, this);
        }

        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        outFile = outputFile;

        // If the listener chooses to skip, neither flag is set, so finish reports onComplete.
        if (outFile.exists() && listener != null) {
            if (listener.shouldSkipDownload(context, request)) {
                return null;
            }
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Sending the cached validators lets the server answer 304 when the content is
            // unchanged.
            CacheEntry cacheInfo = CacheManager.getInstance(context).getCacheEntry(url.toString());
            if (cacheInfo != null) {
                if (!StringUtils.isEmpty(cacheInfo.getLastModified())) {
                    conn.setRequestProperty("If-Modified-Since", cacheInfo.getLastModified());
                }

                if (!StringUtils.isEmpty(cacheInfo.getEtag())) {
                    conn.setRequestProperty("If-None-Match", cacheInfo.getEtag());
                }
            }

            int responseCode = conn.getResponseCode();
            switch (responseCode) {
                case 200:
                    // Any existing file is replaced by an empty one before the new body is
                    // written.
                    if (outFile.exists()) {
                        outFile.delete();
                        outFile.createNewFile();
                    }
                    input = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
                    output = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE);
                    // Taken from the Content-Length header; copyStream uses it as the percentage
                    // denominator.
                    contentLength = conn.getContentLength();
                    copyStream(input, output);
                    break;
                case 304:
                    // When the content is unchanged, the cached local file is copied into the
                    // destination, and its size serves as the length.
                    File tmpFile = new File(cacheInfo.getLocalData());
                    conn.disconnect();
                    input = new BufferedInputStream(new FileInputStream(tmpFile), BUFFER_SIZE);
                    output = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE);
                    contentLength = (int) tmpFile.length();
                    copyStream(input, output);
                    break;
                default:
                    // The HTTP status is kept so onFailure can report it.
                    failed = true;
                    errorCode = responseCode;
                    break;
            }
        } catch (Exception e) {
            Logger.error(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
            // errorCode keeps its earlier value here, which is 0 unless a response code was
            // stored.
            failed = true;
        } finally {
            // Output is flushed and closed before input, and any failure while closing is ignored.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException ignore) {
            }
        }

        return null;
    }

    protected void finish(Void res) {
        super.onPostExecute(res);
        // Failure takes precedence over cancellation. A stop from cancelTask arrives here, not in
        // onCancelled, because the AsyncTask itself is not cancelled.
        if (running != null) running.remove(filePath);
        if (failed) {
            if (listener != null) listener.onFailure(context, request, errorCode);
        } else if (cancelled) {
            if (listener != null) listener.onCancel(context, request);
        } else {
            if (listener != null) listener.onComplete(context, request);
        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        // The total passed on is contentLength, and the speed is the last value computed in
        // copyStream.
        if (listener != null) listener.onProgress(context, request, progress, contentLength,speed);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        if (running != null && running.get(filePath) == this) running.remove(filePath);
        if (listener != null) listener.onCancel(context, request);
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(DownloadRequest... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finish(aVoid);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public static boolean isRunning(String filePath) {
        return running.containsKey(filePath);
    }

    /**
     * Only the flag is set. The loop then ends, and the task finishes through onPostExecute, which
     * reports onCancel unless it failed.
     */
    public static void cancelTask(String filePath) {
        try {
            if (isRunning(filePath)) {
                running.get(filePath).cancelled = true;
            }
        } catch (Exception e) {
            Logger.error(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
    }
    public static interface DownloadListener {
         void onComplete(Context context, DownloadRequest request);
         void onFailure(Context context, DownloadRequest request, int errorCode);
         void onCancel(Context context, DownloadRequest request);
         boolean shouldSkipDownload(Context context, DownloadRequest request);//文件已存在时, 返回true则跳过下载
         /**
          * progress is a percentage from 0 to 100, total is the content length in bytes, and speed
          * is in kilobytes per second.
          */
         void onProgress(Context context, DownloadRequest request, int progress, long total,int speed);
    }
}
