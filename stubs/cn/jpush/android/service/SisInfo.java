// Stand-in for the JPush SDK's SisInfo: the push server's answer naming the host to connect to and
// the heartbeat to keep. There is no push server, so no SisInfo is ever made (ConnectingHelper.sendSis
// returns null); configure() applies the heartbeat it would carry.
package cn.jpush.android.service;

import cn.jpush.android.ConnectionConfig;

public class SisInfo {
	private final int keepAliveInterval;

	public SisInfo(int keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
	}

	public void configure() {
		ConnectionConfig.keepAliveInterval = keepAliveInterval;
	}
}
