package cn.jpush.android.helpers;

import java.util.LinkedList;
import java.util.Queue;

/** Ids of the notifications this process shows, oldest first. */
public final class ProcessHelper {
	/**
	 * In memory and per process: the ids are lost when the process ends.
	 */
	private static final Queue<Integer> notificationIds = new LinkedList<Integer>();

	public static synchronized void addNotificationId(int id) {
		// Duplicates are kept: offering an id twice stores two entries.
		notificationIds.offer(id);
	}

	public static synchronized boolean containsNotificationId(int id) {
		return notificationIds.contains(id);
	}

	public static synchronized int getNotificationCount() {
		return notificationIds.size();
	}

	/** Takes the oldest id, or null when none is shown. */
	public static synchronized Integer pollNotificationId() {
		// LinkedList.poll gives null on an empty queue, so callers must check for it.
		return notificationIds.poll();
	}
}
