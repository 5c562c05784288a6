/*
 * Runnable that runs SessionTracker.loadCachedDataFlush on the tracker's executor after
 * onPageStart, deciding whether a new session is reported.
 */
package cn.jpush.android.api;

import android.content.Context;

final class PageStartTask implements Runnable {
	final SessionTracker	owner;

	final Context			context;

	PageStartTask(final SessionTracker owner,
			final Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void run() {
		SessionTracker.loadCachedDataFlush(this.owner, this.context);
	}
}
