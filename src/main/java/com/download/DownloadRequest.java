/*
 * Describes one download job: the source URL, a tag, the destination file path, an Android Context
 * and a priority. Downloader reads these on its background thread, and the destination path is
 * also the key it uses to keep a second task from writing the same file.
 */
package com.download;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadRequest {
    private URL url;
    private String tag;
    /**
     * These three fields are package-private, and Downloader reads them directly rather than
     * through getters.
     */
    String localPath;
    /**
     * Both constructors overwrite this default, and no getter exists for it.
     */
    int priority=0;
    Context context;

    /**
     * If the string is not a valid URL, the stack trace is printed and url stays null.
     */
    public DownloadRequest(String url, String tag,String localPath,Context context,int priority) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        setTag(tag);
        this.context = context;
        this.localPath = localPath;
        this.priority = priority;
    }

    public DownloadRequest(URL url, String tag,String localPath,Context context,int priority) {
        this.url = url;
        setTag(tag);
        this.context = context;
        this.localPath = localPath;
        this.priority = priority;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
