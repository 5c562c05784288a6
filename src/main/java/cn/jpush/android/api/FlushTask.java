/*
 * Runnable that runs SessionTracker.saveSessionData on the tracker's executor after flush has
 * recorded the open activity's duration.
 */
package cn.jpush.android.api;

import android.content.Context;

final class FlushTask implements Runnable {
	final SessionTracker owner;
	final Context context;
	
	FlushTask(final SessionTracker owner, final Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public final void run() {
		SessionTracker.saveSessionData(owner, context);
	}

}
