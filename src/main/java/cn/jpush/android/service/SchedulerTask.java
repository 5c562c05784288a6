/*
 * Queued by processInBackground on the single-thread executor; it sends due notifications first,
 * then arms alarms for the upcoming window.
 */
package cn.jpush.android.service;

import android.content.Context;

final class SchedulerTask implements Runnable {
    final Context context;
    final NotificationScheduler outer;

    SchedulerTask(NotificationScheduler scheduler, Context context) {
        this.outer = scheduler;
        this.context = context;
    }

    @Override
    public final void run() {
        this.outer.processDueNotifications(this.context);
        this.outer.rescheduleExpired(this.context);
    }
}
