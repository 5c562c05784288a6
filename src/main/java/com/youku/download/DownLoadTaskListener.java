/*
 * Events DownLoadTask reports for one video: start, each finished file with its byte size,
 * progress, and one final event chosen from the last result code.
 */
package com.youku.download;

/**
 * 任务监听，只通知部分事件
 */
public interface DownLoadTaskListener {
	
	void onStart(String vid);

	void onIndexUpdate(String vid, int curindex, int total, long curindexbyte);
	
	void onPrepared(String vid);
	
	void onFinshed(String vid);

	void onProgress(String vid, double progress, double speed);

	void onTimeout(String vid); // 已经过期

	void onCancelled(String vid); // 主动暂停

	void onError(String vid, int exception, Exception errorEx);

	void onUrlGone(String vid); // 对于文件内容而言，URL已经被关闭则需要重新获取下载路径
}
