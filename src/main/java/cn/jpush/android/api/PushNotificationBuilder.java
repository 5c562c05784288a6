package cn.jpush.android.api;

import android.app.Notification;

import java.util.Map;

/** Builds the notification shown for a push message. */
public interface PushNotificationBuilder {
	/** Extra text the builder passes on with the notification's intent. */
	String getBuilderExtra();

	/**
	 * alert is the text to show; the basic builder ignores extras.
	 */
	Notification buildNotification(String alert, Map<String, String> extras);
}
