/*
 * A message that is broadcast to the app instead of shown. parse reads message, title and extras,
 * and process sends ACTION_MESSAGE_RECEIVED with message and extra, limited to the app's own
 * package.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/** A custom message: handed to the app, not shown. */
public class TypeZeroEntity extends ContentEntity {
	public String message;

	@Override
	public boolean parse(Context context, JSONObject content) {
		message = content.optString("message", "");
		title = content.optString("title", "");
		// An extra set before parse wins; the content's extras fill it only when it is null or
		// empty.
		if (extra == null || extra.length() == 0) {
			extra = content.optString("extras", "");
		}
		return message.length() > 0;
	}

	@Override
	public void process(Context context) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		context.sendBroadcast(intent);
	}
}
