/*
 * Holds a notification scheduled on the device and turns it into a JSON string with the keys id,
 * title, message, extras and broadcast_time. The content field goes out under "message"; strings
 * that were never set are null and numbers 0.
 */
package cn.jpush.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/** A notification the app schedules on the device itself. */
public class JPushLocalNotification {
	private long notificationId;
	private long broadcastTime;
	private String title;
	private String content;
	private String extras;

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String toJSON() {
		JSONObject json = new JSONObject();
		// JSONObject.put with a null value removes the key, so a title, content or extras that was
		// never set is left out of the JSON rather than written as null.
		try {
			json.put("id", notificationId);
			json.put("title", title);
			json.put("message", content);
			json.put("extras", extras);
			json.put("broadcast_time", broadcastTime);
		} catch (JSONException e) {
			// plain values only
		}
		return json.toString();
	}
}
