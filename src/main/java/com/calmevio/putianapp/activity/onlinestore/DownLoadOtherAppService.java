/*
 * Downloads an APK from the URL passed in each start intent into an MD5-named file under external
 * storage, and shows progress both as a notification and as "download" broadcasts. Each start
 * copies the service's current url, file and title into a DownloadTask and runs it on its own
 * thread. Results go back through the handler, which opens the installer or shows a failure
 * notice. The running counter is raised per start and lowered per result, so the service stops
 * after the last outstanding result.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.caltezo.util.AppUtils;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadOtherAppService extends Service {

    /**
     * Holds only the most recent start's URL; each DownloadTask copies it when the task is built.
     */
    public String url;
    /*下载文件保存路径文件*/
    private File downloadDir = null;
    /*保存下载后的文件*/
    private File apkFile = null;
    /*状态栏通知管理器*/
    private NotificationManager notificationManager = null;
    /*通知*/
    private Notification notification = null;
    /*title*/
    private String title;
    private Intent launchIntent = null;
    private PendingIntent contentIntent = null;
    /**
     * Used as Message.what; the handler switches on these two codes.
     */
    private static final int MSG_DOWNLOAD_SUCCESS = 0;
    private static final int MSG_DOWNLOAD_FAILURE = 1;
    private Bitmap largeIcon;
    private InputStream inputStream;
    /*未结束的下载数*/
    private int running = 0;

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the previous start's title, url and icon fields stay in place and are
        // reused.
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            // The shared bitmap is copied and then cleared, so it is used by one start only; later
            // starts fall back to the logo unless it is set again.
            if (App.shareBitmap != null) {
                largeIcon = Bitmap.createBitmap(App.shareBitmap);
                App.shareBitmap = null;
            } else {
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            }
        }
        /*判断SD卡是否存在*/
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !TextUtils.isEmpty(url)) {
            downloadDir = new File(Environment.getExternalStorageDirectory(), "calmevio/download/");
            // The name is the MD5 of the URL, so starting the same URL again writes to the same
            // file; downloadFile truncates it rather than appending.
            apkFile = new File(downloadDir.getPath(), Md5Util.md5(url) + ".apk");
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        launchIntent = new Intent(this, BaseActivity.class);
        contentIntent = PendingIntent.getActivity(this, 0,
                launchIntent, 0);
        // On API 26 and later a notification must name an existing channel; below that
        // createChannel does nothing.
        createChannel("11111", "开始下载");
        notification = new NotificationCompat.Builder(this, "11111").setAutoCancel(true).setTicker("开始下载")
                .setContentTitle(title).setContentText("0%").setContentIntent(contentIntent).setSmallIcon(R.drawable.logo).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis()).build();
        // Every notification from this service uses id 0, so the start, progress and failure
        // notices replace one another and a success cancels it.
        notificationManager.notify(0, notification);
        /*开始下载*/
        running++;
        // The counter is raised before the thread starts; handleMessage lowers it once per
        // reported result.
        new Thread(new DownloadTask()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    class DownloadTask implements Runnable {

        /**
         * The message carries the task itself as obj, so handleMessage can read this download's
         * url, file and title.
         */
        Message message = handler.obtainMessage(MSG_DOWNLOAD_SUCCESS, this);
        // This start's own url, file and title: a later start of the service overwrites the
        // service's fields while this download still runs.
        String url = DownLoadOtherAppService.this.url;
        File apkFile = DownLoadOtherAppService.this.apkFile;
        String title = DownLoadOtherAppService.this.title;

        @Override
        public void run() {
            // Success is the default; the catch block switches it to failure before sending.
            message.what = MSG_DOWNLOAD_SUCCESS;

            try {
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
                // A success message is sent only when at least one byte was read.
                if (downloadFile(url, apkFile) > 0) {
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = MSG_DOWNLOAD_FAILURE;
                // The failure is reported through the handler, so the notification and broadcast
                // are built on the handler's thread rather than the download thread.
                handler.sendMessage(message);
            }
        }
    }


    @SuppressLint("NewApi")
    @SuppressWarnings({"NestedTryStatement", "ResultOfMethodCallIgnored"})
    public long downloadFile(String url, File targetFile) throws Exception {
        FileOutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        long hasRead = 0;
        int hasPercent = 0;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            // Content length is -1 when the server does not send it.
            int fileSize = urlConnection.getContentLength();
            if (urlConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            inputStream = urlConnection.getInputStream();
            outputStream = new FileOutputStream(targetFile, false);

            byte buffer[] = new byte[4096];
            int readSize = 0;
            while ((readSize = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readSize);
                hasRead += readSize;
                /*进度达到(3,6,9)时通知*/
                if (hasPercent == 0 || (int) (hasRead * 100 / fileSize) >= hasPercent) {
                    // hasPercent is the next threshold. The first chunk always notifies, and each
                    // notification raises the threshold by 3. Example: with a 100000-byte file and
                    // 4096-byte reads, reads at 4%, 8% and 12% all notify while the threshold goes
                    // 3, 6, 9, so it trails progress when chunks exceed 3%.
                    hasPercent += 3;
                    createChannel("44444", "正在下载");
                    notification = new NotificationCompat.Builder(this, "44444").setAutoCancel(true).setContentTitle("正在下载")
                            .setContentText((int) (hasRead * 100 / fileSize) + "%").setContentIntent(contentIntent).
                                    setProgress(100, (int) (hasRead * 100 / fileSize), false).setSmallIcon(R.drawable.logo).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis()).build();
                    notificationManager.notify(0, notification);

                    // Listeners match progress to a download by the url extra.
                    Intent intent = new Intent();
                    intent.setAction("download");
                    intent.putExtra("progress", (int) (hasRead * 100 / fileSize));
                    intent.putExtra("url", url);
                    sendBroadcast(intent);
                }

            }

        } finally {
            // Connection and streams are closed on both success and error before the result or
            // exception leaves.
            if (urlConnection != null)
                urlConnection.disconnect();
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }

        }

        return hasRead;
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            DownloadTask task = (DownloadTask) msg.obj;
            Intent intent = new Intent();
            intent.setAction("download");
            intent.putExtra("url", task.url);
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCESS:
                    try {
                        // The progress notification is removed before the installer is opened; an
                        // error while installing is only logged, and the success broadcast still
                        // goes out.
                        notificationManager.cancel(0);
                        AppUtils.installApk(DownLoadOtherAppService.this, task.apkFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Progress 100 together with the saved file path marks completion for
                    // listeners.
                    intent.putExtra("progress", 100);
                    intent.putExtra("fileurl", task.apkFile.getPath());
                    sendBroadcast(intent);
                    break;
                case MSG_DOWNLOAD_FAILURE:
                    createChannel("33333", "下载失败");
                    notification = new NotificationCompat.Builder(DownLoadOtherAppService.this, "33333").setAutoCancel(true).
                            setTicker("下载失败！").setContentTitle(task.title).setContentText("下载失败！")
                            .setContentIntent(contentIntent).setSmallIcon(R.drawable.logo).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis()).build();
                    notificationManager.notify(0, notification);
                    // Progress -1 tells listeners that this URL failed.
                    intent.putExtra("progress", -1);
                    sendBroadcast(intent);
                    break;
            }
            // The service stops only when this is the last download still counted as running.
            if (--running == 0) {
                DownLoadOtherAppService.this.stopSelf();
            }
        }
    };

    /**
     * Each call registers a channel that has no lights, badge, vibration or sound; calling it
     * again with an existing id only updates that channel's name.
     */
    private void createChannel(String channlId, String name) {
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = channlId;
            String channelName = name;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
