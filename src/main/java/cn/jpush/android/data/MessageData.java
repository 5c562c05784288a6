/*
 * Plain holder of one received message's fields, with no logic; the raw JSON object is kept beside
 * the values read from it.
 */
package cn.jpush.android.data;

import org.json.JSONObject;

/** A received message as MessageHelper.buildMessage reads it. */
public class MessageData {
	public String messageId;
	public JSONObject json;
	public int type;
	public boolean enabled;
	public int mode;
	public int option;
	public String origin;
	public String title;
	public String text;
	public String detail;
	public String note;
	public String channel;
	public String extra;
	public String category;
}
