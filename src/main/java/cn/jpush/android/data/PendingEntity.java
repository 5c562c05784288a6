package cn.jpush.android.data;

/** A message waiting in MessageHelper's queue to be shown. */
public class PendingEntity {
	/**
	 * Kept beside message, which has its own messageId; nothing here keeps the two equal.
	 */
	public String messageId;
	public MessageData message;
}
