// Stand-in for the JPush SDK's ConnectingHelper, which asks the push server for its address (SIS),
// opens the connection, registers and logs in. The server can't be had: each step fails cleanly
// (no SisInfo, not opened, not registered, login error -1); nothing touches the network. The
// hand-over of messages to the service's handler and the CONNECTION_CHANGE broadcast are kept.
package cn.jpush.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.ConnectionState;
import cn.jpush.android.service.ConnectionThread;
import cn.jpush.android.service.SisInfo;

public final class ConnectingHelper {
	/** Bundle key of the connection id (or delay) a message carries. */
	public static final String CONNECTION_ID = "connection_id";

	public static SisInfo sendSis(Context context) {
		return null;
	}

	public static boolean openConnection(ConnectionThread thread, Context context, long connId, SisInfo sis) {
		return false;
	}

	public static boolean register(Context context, long connId, boolean needRegister) {
		return false;
	}

	/** -1: no connection to log in on. */
	public static int login(Context context, long connId) {
		return -1;
	}

	public static short getIMLoginFlag() {
		return 0;
	}

	/** Sends msg to its handler with the connection id in its data. */
	public static void sendConnectionToHandler(Message msg, long connId) {
		Bundle data = new Bundle();
		data.putLong(CONNECTION_ID, connId);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** Tells the app's receivers whether push is connected. */
	public static void sendConnectionChanged(Context context, ConnectionState state) {
		Intent intent = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, state == ConnectionState.CONNECTED);
		context.sendBroadcast(intent);
	}
}
