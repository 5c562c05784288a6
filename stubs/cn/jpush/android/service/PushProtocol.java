// Stand-in for cn.jpush.android.service.PushProtocol, the JNI face of the JPush native library
// (libjpush) that talks to the push server. Neither the library nor the server can be had: no
// connection is ever opened (id 0), receiving ends at once, and every send fails (-1). Nothing here
// touches the network.
package cn.jpush.android.service;

public final class PushProtocol {
	/** Opens a connection; 0 = none. */
	public static long InitConn() {
		return 0;
	}

	/** Reads a packet into data; -1 = the connection is gone. */
	public static int RecvPush(long connId, byte[] data, int timeoutSeconds) {
		return -1;
	}

	/** Closes the connection; returns the id left (0). */
	public static long Close(long connId) {
		return 0;
	}

	public static void Stop(long connId) {
	}

	/** Sends a heartbeat; -1 = not sent. */
	public static int HbJPush(long connId, long rid, int interval, long serverTime, short imLogin) {
		return -1;
	}

	/** Sends a tag/alias request; -1 = not sent. */
	public static int TagAlias(long connId, long rid, int interval, long serverTime, String appKey, String action) {
		return -1;
	}

	/** Sends an IM packet; -1 = not sent. */
	public static int IMProtocol(long connId, byte[] body, int flag) {
		return -1;
	}
}
