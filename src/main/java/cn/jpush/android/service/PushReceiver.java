package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/** Gets the tap on a push notification and tells the app's receivers that it was opened. */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.addCategory(context.getPackageName());
		opened.setPackage(context.getPackageName());
		// The tap's extras are copied unchanged, so the app sees the same keys; a tap without
		// extras sends none.
		if (intent.getExtras() != null) {
			opened.putExtras(intent.getExtras());
		}
		context.sendBroadcast(opened);
	}
}
