/*
 * Runnable that runs SessionTracker.loadCachedDataFlush on the tracker's executor after
 * onActivityStart, deciding whether a new session is reported.
 */
package cn.jpush.android.api;

import android.content.Context;

final class ActivityStartTask implements Runnable {
	final SessionTracker owner;
	final Context context;
	
	ActivityStartTask(final SessionTracker owner, final Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public final void run() {
		SessionTracker.loadCachedDataFlush(owner, context);
	}
}
