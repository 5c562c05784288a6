// Stand-in for the JPush SDK's HeartbeatHelper, which answers the push server's heartbeat packets.
// The server can't be had, so no heartbeat arrives; one that did is only logged.
package cn.jpush.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jpush.protocol.packets.commands.Command;

public final class HeartbeatHelper {
	public static void handleHeartbeat(Context context, Handler handler, long connId, Command cmd) {
		Log.d("HeartbeatHelper", "heartbeat " + cmd);
	}

	public static void handleHeartbeatResponse(Context context, Handler handler, long connId, Command cmd) {
		Log.d("HeartbeatHelper", "heartbeat answer " + cmd);
	}
}
