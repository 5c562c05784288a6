/*
 * Wraps one context and message in a Runnable, so that NotificationHelper.showNotification runs on
 * whichever thread or executor is given the task.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.PushData;

/** Shows a notification off the push service's thread. */
public final class ShowNotificationTask implements Runnable {
	private final Context context;
	private final PushData data;

	public ShowNotificationTask(Context context, PushData data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public void run() {
		NotificationHelper.showNotification(context, data);
	}
}
