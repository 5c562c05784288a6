/*
 * Download events for callers; every method has an empty body, so subclasses override only the
 * events they need.
 */
package com.youku.download;

/**
 * 下载事件监听器
 */
public abstract class DownLoaderListener {

	public void onPrepared(String vid, long totalByte, int totalSec, int videoQuality) {

	}

	public void onStart(String vid) {

	}

	public void onDelete(String vid) {

	}

	public void onFinshed(String vid) {

	}

	public void onProgress(String vid, double progress, double speed) {

	}

	public void onTimeout(String vid) { // 已经过期
		
	}

	public void onCancelled(String vid) { // 主动暂停
		
	}

	public void onError(String vid, int exception, Exception errorEx) {
		
	}
}
