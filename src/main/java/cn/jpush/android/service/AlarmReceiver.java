package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The push SDK's wake-up alarm: asks the push service to reconnect. */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every alarm asks for a restart, whatever its intent holds.
		ServiceInterface.requestPushRestart(context);
	}
}
