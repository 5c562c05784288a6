package cn.jpush.android.data;

import java.util.ArrayList;

/** A push message with a page: showType says how it opens, url and resourceNames what it shows. */
public class RichPushData extends PushData {
	public int showType;
	public String url;
	/**
	 * ArrayList rather than List keeps the declared type Serializable.
	 */
	public ArrayList<String> resourceNames;

	@Override
	public boolean isRichPush() {
		return true;
	}
}
