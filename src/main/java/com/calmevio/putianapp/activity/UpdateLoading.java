/*
 * Downloads the latest APK from ApiClient.baseUrl on a worker thread into calmevio/download on
 * external storage, then installs it if its signatures match the running app. The worker writes
 * contentLength, bytesRead and fileName and posts bare what-code messages. The main-thread handler
 * reads those fields to drive the NumberProgressBar and, on the completion code, hands the file to
 * installApk. installApk checks hasSameSignerAsApp first, then picks a content or file URI by API
 * level and starts the system installer before finishing the activity.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.util.AppUtils;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.views.NumberProgressBar;

import net.frakbot.jumpingbeans.JumpingBeans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.client.ClientProtocolException;

public class UpdateLoading extends BaseCommonActivity {
    /**
     * Total size reported by the server, used as the progress bar maximum; the download thread
     * writes it and the handler reads it.
     */
    int contentLength = 0;
    int downloadedSize;
    private NumberProgressBar progressBar;
    private String downloadDir;
    /**
     * Size of the most recent chunk read, at most 1024, which the handler adds to the bar for each
     * update message.
     */
    int bytesRead = 0;
    String downloadUrl;
    String fileName;
    private JumpingBeans jumpingBeans;
    String apkPath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update_layout);
        progressBar =  (NumberProgressBar)findViewById(R.id.numberbar1);
        // If external storage is not mounted, onCreate returns here before the download thread is
        // started, so nothing is downloaded.
        try {
            // 创建下载文件夹
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return;
            File dir = new File(Environment.getExternalStorageDirectory(), "calmevio/download/");
            downloadDir = dir.getPath();
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL ends in putianapp_latest.apk, which downloadApk takes as the file name.
        final String downloadUrl = ApiClient.baseUrl + "/putianapp_latest.apk";
        // Network I/O runs on a separate thread, and failures become a -1 message so the toast is
        // shown on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    downloadApk(downloadUrl, downloadDir);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    sendErrorMessage(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorMessage(e.toString());
                }
            }
        }.start();
    }

    /**
     * Sets fileName as a side effect, to the text after the last slash, and reports whether that
     * file already exists in calmevio/download.
     */
    private boolean isApkDownloaded(String url){
        int index = url.lastIndexOf("/") + 1;
        fileName = url.substring(index);
        File apk = new File(Environment.getExternalStorageDirectory(), "/calmevio/download/" + fileName);
        return apk.exists();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView textView = (TextView) findViewById(R.id.text_tv); 
        try {
            // Animates trailing dots on the status text while the screen is visible; onPause stops
            // them.
            jumpingBeans = new JumpingBeans.Builder().appendJumpingDots(textView).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// If onResume failed to build jumpingBeans, the call here throws and the exception is only
    	// printed.
    	try {
			jumpingBeans.stopJumping();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * fileName is everything after the last slash, e.g. ".../putianapp_latest.apk" gives
     * "putianapp_latest.apk"; the handler later rebuilds the path from this field.
     */
    public void downloadApk(String downloadUrl, String downloadDir) throws IOException {
        int index = downloadUrl.lastIndexOf("/") + 1;
        fileName = downloadUrl.substring(index);
        URL url = new URL(downloadUrl);
        //打开链接
        URLConnection conn = url.openConnection();
        conn.connect();
        //输入流
        InputStream inputStream = conn.getInputStream();
        //获取文件大小
        this.contentLength = conn.getContentLength();

        // An unknown length, where getContentLength returns -1, aborts with an IOException that
        // run() turns into an error toast, because the bar needs a positive maximum.
        if(this.contentLength <= 0){
            throw new IOException("无法获知文件大小 ");
        }
        if(inputStream == null){
            throw new RuntimeException("stream is null");
        }
        // The path is built from the downloadDir argument, while the install step rebuilds it from
        // the external storage root. Both must resolve to calmevio/download for the install to find
        // the file.
        FileOutputStream fos = new FileOutputStream(downloadDir + "/" + fileName);
        //数组接受数据byte 值
        byte[] buf = new byte[1024];
        int ch = -1;
        this.downloadedSize = 0;
        //数据进度发送handler，更改进度条
        sendProgressMessage(0);
        // Each pass writes up to 1024 bytes and posts one update; e.g. a 3000-byte file reads
        // 1024, 1024, 952, so the bar steps 1024, 2048, 3000.
        while((ch = inputStream.read(buf)) != -1){
            fos.write(buf, 0, ch);
            this.downloadedSize += ch;
            this.bytesRead = ch;
            sendProgressMessage(1);
        }

        // Posted only after the loop ends, so the handler sees the complete file before
        // installing.
        sendProgressMessage(2);
        try{
            inputStream.close();
        } catch (Exception e) {
        	DebugLogger.errorWithThrowable("tag", "error: " + e.getMessage(), e);	
        }  
    }

    /**
     * Messages carry only the state code; the handler reads the activity's fields for sizes and
     * names.
     */
    private void sendProgressMessage(int iState) {
        Message message = new Message();
        message.what = iState;
        handler.sendMessage(message);
    }

    /**
     * The error text travels in the message's Bundle under "error".
     */
    private void sendErrorMessage(String error) {
        Message message = new Message();
        message.what = -1;
        Bundle data = new Bundle();
        data.putString("error", error);
        message.setData(data);
        handler.sendMessage(message);
    }

    // -1: 出错, 0: 开始下载, 1: 进度更新, 2: 下载完成并安装
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(!Thread.currentThread().isInterrupted()) {
                switch (msg.what)
                {
                    case -1:
                        String error = msg.getData().getString("error");
                        Toast.makeText(UpdateLoading.this, error, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        // bytesRead is still 0 when the start message is posted, so this only sets
                        // the maximum.
                        progressBar.setMax(contentLength);
                        progressBar.incrementProgressBy(bytesRead);
                        break;
                    case 1:
                        progressBar.incrementProgressBy(bytesRead);
                        break;
                    case 2:
                        // Snaps the bar to full regardless of how many update messages were
                        // applied.
                        progressBar.setProgress(contentLength);
                        File apkFile = new File(Environment.getExternalStorageDirectory() + "/calmevio/download/", fileName);
                        downloadedSize = 0;
                        installApk(apkFile);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Installation proceeds only for an existing .apk file whose signatures match this app;
     * otherwise nothing happens and the screen stays open.
     */
    private void installApk(File file) {
        try
        {
            if (file != null && file.exists() && file.toString().endsWith(".apk")
                    && hasSameSignerAsApp(file)) {     
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uriInstallFile;
                // From API 24 a FileProvider content URI with read permission is used, since plain
                // file URIs cannot be handed to other apps there.
                if(Build.VERSION.SDK_INT >= 24){
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriInstallFile = FileProvider.getUriForFile(UpdateLoading.this, "com.calmevio.putianapp.fileprovider", file);
                    if(Build.VERSION.SDK_INT >= 26){
                        // On API 26 and later, if the app may not request installs, the settings
                        // screen is opened and this returns without installing or finishing.
                        if(!getPackageManager().canRequestPackageInstalls()){
                            AppUtils.openInstallPermissionSettings(this);
                            return;
                        }
                    }
                }
                else{
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    uriInstallFile = Uri.fromFile(file);
                }

                i.setDataAndType(uriInstallFile, "application/vnd.android.package-archive");
                startActivity(i);
                // The activity closes once the installer is launched.
                finish();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares signature sets, so order and duplicates do not matter; a null archive info, or
     * either side with no signatures, yields false. With one signature on each side, the result is
     * true only when the two are equal.
     */
    private boolean hasSameSignerAsApp(File file) throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(archive.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    }
}
