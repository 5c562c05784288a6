/*
 * Builds a notification from the application's own icon and label, with the alert as both text and
 * ticker and the current time as its time. The extras map is not read, and the builder extra is
 * empty.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Map;

/** The default notification: the app's icon and name, the message as text. */
public class BasicPushNotificationBuilder implements PushNotificationBuilder {
	protected Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}

	@Override
	public String getBuilderExtra() {
		return "";
	}

	@Override
	public Notification buildNotification(String alert, Map<String, String> extras) {
		// Icon and label come from the app's ApplicationInfo, so the builder needs no resources of
		// its own.
		ApplicationInfo app = context.getApplicationInfo();
		return new Notification.Builder(context).setSmallIcon(app.icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(app)).setContentText(alert)
				.setTicker(alert).setWhen(System.currentTimeMillis()).build();
	}

	@Override
	public String toString() {
		return "basic";
	}
}
