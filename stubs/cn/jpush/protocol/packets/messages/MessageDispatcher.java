// Stand-in for the JPush SDK's dispatcher of server messages (cn.jpush.protocol.packets.messages.
// MessageDispatcher). Messages come only from the push server, which can't be had; with no
// CommandParser nothing reaches it, and what might is dropped with a log line.
package cn.jpush.protocol.packets.messages;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jpush.protocol.packets.commands.Command;

public final class MessageDispatcher {
	public static void dispatch(Context context, Handler handler, Command cmd, byte[] data) {
		Log.w("MessageDispatcher", "no push server: dropped " + cmd);
	}
}
