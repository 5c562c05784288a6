/*
 * Shows a file download as a status-bar notification. showDownloadStart builds a notification with
 * a custom progress layout. updateProgress rewrites that same layout and reposts it under the same
 * id. showDownloadError or finishDownload end it. Only showDownloadStart fetches the
 * NotificationManager, so it must run first; otherwise the other methods hit a null manager and
 * their catch blocks print the error. On Android O and later, each notification goes to a channel
 * created just before, with sound, vibration, lights and badge off.
 */
package com.caltezo.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.caltezo.R;

import java.io.File;

public class DownloadNotifier {

    private NotificationManager notificationManager;
    private Context context;
    /**
     * Resource id set in the layout's icon view; the status-bar icon is the fixed small_logo
     * mipmap.
     */
    private int smallIconRes; //通知布局中显示的图标
    /**
     * The last built notification: updateProgress changes its content view, and showDownloadError
     * replaces it.
     */
    private Notification notification;

    public DownloadNotifier(Context context, int smallIconRes) {
        this.context = context;
        this.smallIconRes = smallIconRes;
    }

    /**
     * 开始下载
     */
    public void showDownloadStart(String appName, int notificationId) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel id must match the one given to the builder below.
        createChannel("1111", "开始下载");
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // Determinate bar with a maximum of 100, starting at 0, so progress values are
        // percentages.
        views.setProgressBar(R.id.progressBar, 100, 0, false);//user progress bar
        views.setTextViewText(R.id.title, appName + context.getString(R.string.downing) + "0%");
        views.setImageViewResource(R.id.icon, smallIconRes);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1111");
        builder.setTicker(appName + context.getString(R.string.start_down))// 第一次提示消息的时候显示在通知栏上
                .setContent(views)
                .setAutoCancel(true)
                .setOngoing(false)//不是正在运行的项目
                .setSmallIcon(R.mipmap.small_logo);

        notification = builder.build();
        // Callers pass the same notificationId to updateProgress, showDownloadError and
        // finishDownload so that they replace or cancel this entry.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 更新进度条
     */
    public void updateProgress(int progress, String appName, int notificationId) {
        try {
            if (notification != null && notification.contentView != null) {
                // Reposting the changed notification under the same id updates the shown entry
                // instead of adding a new one.
                notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
                notification.contentView.setTextViewText(R.id.title, appName + context.getString(R.string.downing) + progress + "%");
                notification.contentView.setImageViewResource(R.id.icon, smallIconRes);
                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载错误
     */
    public void showDownloadError(String appName, int notificationId) {
        try {
            // Errors use their own channel, "2222", which must match the builder's id.
            createChannel("2222", "下载失败");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "2222");
            builder.setContentTitle(appName).setContentText(context.getString(R.string.downerror))
                    .setAutoCancel(true)
                    .setOngoing(false)//不是正在运行的项目
                    .setSmallIcon(R.mipmap.small_logo);
            notification = builder.build();
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载完成
     */
    public void finishDownload(File file, String appName, int notificationId) {
        try {
            // The progress entry is removed before the file goes to AppUtils.installApk; a failure
            // in either step is printed.
            notificationManager.cancel(notificationId);
            AppUtils.installApk(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建通知渠道
     */
    private void createChannel(String channelId, String channelName) {
        // Notification channels exist only from Android O; on older versions none is created and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            // Creating a channel whose id already exists does not add a second one, so calling
            // this before every post is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
