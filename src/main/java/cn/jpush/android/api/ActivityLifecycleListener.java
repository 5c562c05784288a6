/*
 * Turns the platform's activity callbacks into session calls on the SessionTracker singleton. Only
 * resume and pause do anything: time counts from an activity's resume to its pause, and every
 * other callback is left empty.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Feeds the session statistics from the activities' lifecycle. */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Each resume should be matched by one pause of the same activity in onActivityPaused
		// below, or the tracker sees an open start.
		SessionTracker.getInstance().onActivityStart(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		SessionTracker.getInstance().onActivityStop(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/** One listener per app: all instances are equal, so registering twice replaces. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ActivityLifecycleListener;
	}

	@Override
	public int hashCode() {
		return ActivityLifecycleListener.class.hashCode();
	}
}
