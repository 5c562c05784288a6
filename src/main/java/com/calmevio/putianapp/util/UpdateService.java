/*
 * Downloads an update APK into the app's private files folder on a background thread and checks
 * that it has this app's package name and signing certificates. If both match, the APK is passed
 * to AppUtils.installApk. onStartCommand prepares the target file and notifications, then starts
 * DownloadTask. The worker posts progress notices directly from downloadFile and reports the
 * outcome as a single Message to handler. Every notice uses id 0, so the start, progress and
 * failure notices replace one another in place.
 */
package com.calmevio.putianapp.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;


import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {

    private File downloadDir = null;
    private File apkFile = null;
    private static final int MSG_SUCCESS = 0;// 下载成功
    private static final int MSG_FAILURE = 1;// 下载失败
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Intent intent = null;
    private PendingIntent pendingIntent = null;

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The APK is kept in the app's own storage, so no other app can replace it between the
        // signer check and the install.
        downloadDir = getFilesDir();
        apkFile = new File(downloadDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        this.intent = new Intent(this, BaseActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0);

        // Channel ids 111, 444 and 333 serve the start, progress and failure notices, and each
        // builder names the channel registered just before it.
        createChannel("111", "开始下载");

        notification = new NotificationCompat.Builder(this, "111").setAutoCancel(true).setTicker("开始下载").setContentTitle(getString(R.string.app_name)).setContentText("0%").setContentIntent(pendingIntent).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).build();
        notificationManager.notify(0, notification);
        new Thread(new DownloadTask()).start();// 开启新的线程
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Built with the no-argument constructor while the service object is created, so it is bound
     * to the main thread's looper and the worker's results are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:// 下载成功
                    // Install errors are only logged; the service stops whether or not installApk
                    // threw.
                    try {
                        notificationManager.cancel(0);
                        com.caltezo.util.AppUtils.installApk(UpdateService.this, apkFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                    break;
                case MSG_FAILURE:// 下载失败
                    // On failure the notice under id 0 is replaced with a failure message, and the
                    // service is left running.
                    createChannel("333", "下载失败");

                    notification = new NotificationCompat.Builder(UpdateService.this, "333").setAutoCancel(true).setTicker("下载失败！").setContentTitle(getString(R.string.app_name)).setContentText("下载失败！").setContentIntent(pendingIntent).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).build();
                    notificationManager.notify(0, notification);
                    break;
                default:
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class DownloadTask implements Runnable {
        /**
         * Obtained once when the task is built; run sends it at most once, with what set to
         * MSG_SUCCESS or MSG_FAILURE just before.
         */
        Message message = handler.obtainMessage();

        @Override
        public void run() {
            message.what = MSG_SUCCESS;
            try {
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
                // Before API 24 the installer opens the file by its path, so others may read it;
                // only this app can write to its files folder.
                apkFile.setReadable(true, false);
                // 下载函数
                String site = "http://api.update.example/app_latest.apk";
                long downloadSize = downloadFile(site, apkFile);
                // A zero-byte body sends no message at all, so the progress notice stays and the
                // service is not stopped.
                if (downloadSize > 0) {
                    // A file that fails the signer check is deleted and routed through the catch
                    // block, so it is reported exactly like a network failure.
                    if (!isSignedAsThisApp(apkFile)) {
                        apkFile.delete();
                        throw new Exception("fail!");
                    }
                    // 下载成功
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = MSG_FAILURE;
                handler.sendMessage(message);
            }
        }
    }

    @SuppressLint("NewApi")
    public long downloadFile(String srcUrl, File destUrl) throws Exception {
        HttpURLConnection conn = null;
        int responseCode;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        int percent = 0;
        long count = 0;
        try {
            conn = (HttpURLConnection) new URL(srcUrl).openConnection();
            // 设置客户端http请求属性;
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            // 设置连接超时
            conn.setConnectTimeout(10000);
            // 设置读取超时
            conn.setReadTimeout(20000);
            int contentLength = conn.getContentLength();
            // 返回的responseCode
            responseCode = conn.getResponseCode();
            // Only 404 is rejected here; for other status codes of 400 or more,
            // HttpURLConnection.getInputStream throws, and that also reaches the caller.
            if (responseCode == 404) {
                throw new Exception("fail!");
            }
            inStream = conn.getInputStream();
            outStream = new FileOutputStream(destUrl, false);
            byte[] buffer = new byte[4 * 1024];
            int readLen = 0;
            while ((readLen = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readLen);
                count += readLen;

                // 每增加10%更新一次通知
                if (percent == 0 || (int) (100 * count / contentLength) >= percent) {
                    percent += 10;
                    createChannel("444", "正在下载");
                    // A contentLength of 0 would divide by zero.
                    notification = new NotificationCompat.Builder(UpdateService.this, "444").setAutoCancel(true).setContentTitle("正在下载").setContentText((int) (count * 100 / contentLength) + "%").setContentIntent(pendingIntent).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).build();
                    notificationManager.notify(0, notification);
                }
            }
            return count;
        } finally {
            // Cleanup runs on success and on every exception, and an exception thrown by close
            // here replaces any earlier one.
            if (conn != null)
                conn.disconnect();
            if (inStream != null)
                inStream.close();
            if (outStream != null)
                outStream.close();

        }
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedAsThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the downloaded archive's manifest and certificates without installing it; a
            // file that cannot be parsed yields null and is rejected.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order and duplicates: archive [A, B] against installed [B,
            // A] passes, while [A, B] against [A] fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void createChannel(String id, String message) {
        // Channels exist only from API 26; on older versions nothing is registered and
        // NotificationCompat ignores the channel id. Registering an id that already exists does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, message, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
