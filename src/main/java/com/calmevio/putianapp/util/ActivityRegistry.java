package com.calmevio.putianapp.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that they can be closed together when the app is left.
 */
public class ActivityRegistry {

	private static ActivityRegistry instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityRegistry() {
	}

	public static synchronized ActivityRegistry getInstance() {
		// Created lazily, under the class lock.
		if (instance == null) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Duplicates are skipped, so each screen is finished only once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Closes one screen. */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Leaves the app: closes every registered screen and the calling one. */
	public void exitApp(Context context) {
		List<Activity> open;
		// The list is copied and cleared under the lock, and finish runs outside it.
		// removeActivity calls made during closing therefore cannot change the list being
		// iterated.
		synchronized (this) {
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The caller is finished even if it was never registered.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}
