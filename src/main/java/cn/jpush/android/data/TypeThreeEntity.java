/*
 * Parses like the other notification entities: title, message and extras, with enabled and shown
 * set to true. parse returns false on an empty message, and process hands the entity to
 * NotificationHelper.sendNotification.
 */
package cn.jpush.android.data;

import android.content.Context;

import cn.jpush.android.api.NotificationHelper;

import org.json.JSONObject;

/** A notification whose text the app shows in full. */
public class TypeThreeEntity extends ContentEntity {
	@Override
	public boolean parse(Context context, JSONObject content) {
		title = content.optString("title", "");
		contentText = content.optString("message", "");
		extras = content.optString("extras", "");
		notificationEnabled = true;
		shouldShow = true;
		return contentText.length() > 0;
	}

	@Override
	public void process(Context context) {
		NotificationHelper.sendNotification(context, this);
	}
}
