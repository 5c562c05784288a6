package cn.jpush.android.data;

import android.content.Context;

import org.json.JSONObject;

/** The content of a message, one subclass per content type. */
public abstract class ContentEntity extends PushData {
	public int type;
	public int contentType;
	public String category;
	public boolean enabled;
	public int mode;
	public String origin;
	/**
	 * May be set before parse; TypeZeroEntity keeps a non-empty value and reads "extras" only
	 * otherwise.
	 */
	public String extra;
	public int option;

	/** Reads the content object; false when it is unusable. */
	public abstract boolean parse(Context context, JSONObject content);

	/** Shows or delivers the content. */
	public abstract void process(Context context);
}
