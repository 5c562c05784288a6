/*
 * Runs one alarm for a stored local notification on the main-thread handler that
 * NotificationScheduler.scheduleTask posts it to. It locks the scheduler instance, so it never
 * interleaves with the scheduler's synchronized methods, and it reuses the scheduler's static
 * database and shared record. The current row decides the outcome: state 1 is rewritten without
 * broadcasting, a count above one is decremented, and a count of one whose broadcast time has
 * passed is sent and then zeroed.
 */
package cn.jpush.android.service;

import android.database.Cursor;

import cn.jpush.android.data.NotificationStore;
import cn.jpush.android.util.LogUtil;

final class NotificationAlarmTask implements Runnable {
    /**
     * Row id only; the row is re-read when the alarm fires, so changes made after scheduling take
     * effect.
     */
    final long notificationId;
    final NotificationScheduler outer;

    NotificationAlarmTask(NotificationScheduler scheduler, long notificationId) {
        this.outer = scheduler;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        // Same monitor as the synchronized scheduler methods, which also write the static record
        // filled below.
        synchronized (this.outer) {
            if (NotificationScheduler.database == null && this.outer.context != null) {
                NotificationScheduler.database = new NotificationStore(this.outer.context);
            }
            Cursor cursor = null;
            try {
                long curTime;
                NotificationScheduler.database.open(true);
                cursor = NotificationScheduler.database.queryById(this.notificationId, 0);
                NotificationScheduler.database.readRecord(cursor, NotificationScheduler.record);
                if (1 == NotificationScheduler.record.getState()) {
                    LogUtil.verbose();
                    NotificationScheduler.database.update(NotificationScheduler.record.getId(), 0, 1, 0, NotificationScheduler.record.getContent(), NotificationScheduler.record.getBroadcastTime(), NotificationScheduler.record.getAddTime());
                } else if (NotificationScheduler.record.getCount() > 1) {
                    LogUtil.verbose();
                    // Example: a stored count of 3 is written back as 2 with no broadcast, so
                    // repeated alarms count down until the count-1 branch sends it.
                    NotificationScheduler.database.update(NotificationScheduler.record.getId(), NotificationScheduler.record.getCount() - 1, 0, 0, NotificationScheduler.record.getContent(), NotificationScheduler.record.getBroadcastTime(), NotificationScheduler.record.getAddTime());
                } else if (NotificationScheduler.record.getCount() == 1) {
                    LogUtil.verbose();
                    curTime = System.currentTimeMillis();
                    // A row whose broadcast time lies in the future, for example after
                    // saveNotification rewrote it, is left untouched by this alarm.
                    if (NotificationScheduler.record.getBroadcastTime() > curTime) {
                        LogUtil.verbose();
                    } else {
                        this.outer.sendBroadcast(this.outer.context, NotificationScheduler.record.getContent(), this.outer.packageName, "");
                        NotificationScheduler.database.update(NotificationScheduler.record.getId(), 0, 0, 0, NotificationScheduler.record.getContent(), NotificationScheduler.record.getBroadcastTime(), NotificationScheduler.record.getAddTime());
                    }
                } else {
                    LogUtil.verbose();
                }
                NotificationScheduler.database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
