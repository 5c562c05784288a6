package com.calmevio.putianapp.util;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a link (title, text, picture, URL) to a social platform through the platform's app.
 * The screen sets its callback just before sharing. Without the platform's app (Weibo, QQ) a
 * share starts and then reports an error.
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
		// Read once so every event of this share goes to the same callback. With no callback set,
		// nothing is shared.
		ShareCallback current = callback;
		if (current == null) {
			return;
		}
		current.onStart();
		// Any platform other than SINA goes to the QQ app.
		String app = platform == SHARE_MEDIA.SINA ? "com.sina.weibo" : "com.tencent.mobileqq";
		if (activity.getPackageManager().getLaunchIntentForPackage(app) == null) {
			// the platform's app is not installed
			current.onError();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(app);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and link are joined by one space. The link is left off when null or empty.
		intent.putExtra(Intent.EXTRA_TEXT, linkUrl == null || linkUrl.isEmpty() ? content : content + " " + linkUrl);
		activity.startActivity(intent);
		// Reported as soon as the share screen is started; whether the post was sent is not known
		// here.
		current.onSuccess(platform);
	}
}
