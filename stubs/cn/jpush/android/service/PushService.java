// Stand-in for the JPush SDK's PushService, the service that keeps the connection to the push
// server through the native libjpush. Neither can be had: the service runs, never connects and
// reports "not connected" (CONNECTION_CHANGE false) whenever it is asked to connect or check.
// Registration ids, tags and messages come from the stand-in JPushInterface instead.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.PushConstants;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.protocol.packets.commands.RequestCommand;

public class PushService extends Service {
	private static final String TAG = "PushService";
	public static long serviceThreadId;
	public static String appKey;
	public static String appChannel;
	public static String appVersion;

	WorkerThread workerThread;
	int connectionCheckMode;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceThreadId = Thread.currentThread().getId();
		PushConstants.init(this);
		appKey = PushConstants.appKey;
		PushConstants.core = this;
		workerThread = new WorkerThread();
		workerThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startConnecting(false);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (PushConstants.core == this) {
			PushConstants.core = null;
		}
		workerThread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** There is no push server: the attempt ends at once, not connected. */
	void startConnecting(boolean needRegister) {
		ConnectingHelper.sendConnectionChanged(this, ConnectionState.DISCONNECTED);
	}

	void checkConnection(int mode) {
		startConnecting(false);
	}

	void onConnectionCheckTimeout() {
		ConnectingHelper.sendConnectionChanged(this, ConnectionState.DISCONNECTED);
	}

	void refreshConnection() {
		startConnecting(false);
	}

	void onConnectionConnected(long connId) {
		ConnectingHelper.sendConnectionChanged(this, ConnectionState.CONNECTED);
	}

	void onConnectionClosed(long connId) {
		ConnectingHelper.sendConnectionChanged(this, ConnectionState.DISCONNECTED);
	}

	void onLoginOtherDevice(long connId) {
		ConnectingHelper.sendConnectionChanged(this, ConnectionState.DISCONNECTED);
	}

	void onCheckConnectionLoginFailed(long connId, int code) {
		ConnectingHelper.sendConnectionChanged(this, ConnectionState.DISCONNECTED);
	}

	/** The service's worker; with no connection, commands are dropped. */
	static final class WorkerThread extends HandlerThread {
		WorkerThread() {
			super(TAG);
		}

		void handleCommand(long connId, Object command) {
			Log.w(TAG, "not connected: dropped " + command);
		}

		void sendCommand(RequestCommand command, int timeout) {
			Log.w(TAG, "not connected: not sent " + command);
		}
	}
}
