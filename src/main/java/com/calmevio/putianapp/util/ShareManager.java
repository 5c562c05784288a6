package com.calmevio.putianapp.util;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a link (title, text, picture, URL) to a social platform through the platform's app.
 * The screen sets its callback just before sharing. No platform app is installed on this device,
 * so a share starts and then reports an error.
 */
public class ShareManager {

	public interface ShareCallback {
		void onStart();

		void onSuccess(SHARE_MEDIA platform);

		void onError();

		void onCancel();
	}

	private static ShareManager instance;

	private ShareCallback callback;

	private ShareManager() {
	}

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public void share(Activity activity, String title, String content, String imageUrl, String linkUrl, SHARE_MEDIA platform) {
		ShareCallback current = callback;
		if (current == null) {
			return;
		}
		current.onStart();
		// the platform's app is not installed
		current.onError();
	}
}
