/*
 * Stores the app key, channel and version in PushService's static fields before startService, so
 * the service reads them when it starts in this process.
 */
package cn.jpush.android.helpers;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PushService;

/** Starts the push service. */
public final class ServiceStarter {
	public static void start(Context context, boolean restart, String appKey, String channel, String version) {
		PushService.appKey = appKey;
		PushService.appChannel = channel;
		PushService.appVersion = version;
		context.startService(new Intent(context, PushService.class));
	}
}
