/*
 * Serializable value object for one notification to show. isRichPush is false here and true in
 * RichPushData, so callers can tell the two apart without a cast.
 */
package cn.jpush.android.data;

import java.io.Serializable;

/** A push message to show as a notification. */
public class PushData implements Serializable {
	public String messageId;
	public String overrideId;
	public String title;
	public String contentText;
	public String extras;
	public String appPackage;
	public String imagePath;
	public int builderId;
	public int notificationType;
	public int flagType;
	public boolean notificationEnabled;
	public boolean shouldShow;

	public boolean isRichPush() {
		return false;
	}
}
