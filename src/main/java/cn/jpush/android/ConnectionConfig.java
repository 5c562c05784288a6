package cn.jpush.android;

/** Settings of the push connection. */
public final class ConnectionConfig {
	/** Seconds between heartbeats; set from the server's answer (SisInfo). */
	public static int keepAliveInterval = 290;
}
