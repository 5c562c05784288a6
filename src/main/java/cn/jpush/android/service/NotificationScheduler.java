/*
 * Schedules and delivers local notifications kept in a NotificationStore table. saveNotification
 * writes a row and, when the broadcast time is under 300000 ms (five minutes) away, posts a
 * NotificationAlarmTask to a main-thread Handler. Later times are picked up when
 * processInBackground runs SchedulerTask on one background thread, which broadcasts due count-1
 * rows and then arms alarms for the upcoming window. Delivery is an ordered broadcast to the app's
 * own package. All paths share one static database handle and one static NotificationRecord as
 * scratch space, and every writer synchronizes on the singleton instance.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.NotificationRecord;
import cn.jpush.android.data.NotificationStore;
import cn.jpush.android.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NotificationScheduler {
    /**
     * Created once by getInstance under lock; the first caller's context is kept for the life of
     * the process.
     */
    private static NotificationScheduler instance = null;
    /**
     * One worker thread, so background passes from processInBackground run one after another,
     * never concurrently.
     */
    private static ExecutorService executor = null;
    /**
     * Read only by index: log tags, the intent action, extra names and the permission suffix.
     */
    private static final String[] strings;
    /**
     * Bound to the main looper, so every NotificationAlarmTask runs on the main thread.
     */
    private Handler handler = null;
    /**
     * Shared with NotificationAlarmTask; created lazily from whichever context reaches a null
     * check first.
     */
    static NotificationStore database = null;
    /**
     * Scratch row filled by readRecord and read right after; every reader holds the instance
     * monitor, so one row is handled at a time.
     */
    static NotificationRecord record = null;
    /**
     * Static monitor for creating the singleton, separate from the instance monitor the other
     * methods use.
     */
    private static Object lock = null;
    Context context = null;
    /**
     * Package name of the first context; used as the broadcast category and permission prefix.
     */
    String packageName = "";

    static {
        // Each of the fourteen entries is rebuilt from a character array with the key below and
        // interned before being stored.
        String[] table = new String[14];
        for (int i = 0; i < table.length; i++) {
            char[] cArr = "".toCharArray();
            int length = cArr.length;
            int i3 = 0;
            // the first character is decoded before the length is checked
            do {
                int i9;
                // The key repeats with period five: character i3 is XORed with the value picked by
                // i3 % 5, so index 5 uses the same value as index 0.
                switch (i3 % 5) {
                    case 0:
                        i9 = 99;
                        break;
                    case 1:
                        i9 = 102;
                        break;
                    case 2:
                        i9 = 115;
                        break;
                    case 3:
                        i9 = 116;
                        break;
                    default:
                        i9 = 86;
                }
                cArr[i3] = (char) (i9 ^ cArr[i3]);
                i3 += 1;
            } while (i3 < length);
            table[i] = new String(cArr).intern();
        }
        strings = table;
        instance = null;
        executor = Executors.newSingleThreadExecutor();
        database = null;
        record = new NotificationRecord();
        lock = new Object();
    }

    /**
     * Needs a non-null context, since its package name is read here.
     */
    private NotificationScheduler(Context context) {
        LogUtil.verbose();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.packageName = this.context.getPackageName();
    }

    public final void processInBackground(Context context) {
        LogUtil.verbose();
        // Queues processDueNotifications then rescheduleExpired with the given context; the stored
        // package name is still used for broadcasts.
        executor.execute(new SchedulerTask(this, context));
    }

    public static NotificationScheduler getInstance(Context context) {
        LogUtil.verbose();
        synchronized (lock) {
            // Later calls return the same instance and ignore their context.
            if (instance == null) {
                instance = new NotificationScheduler(context);
            }
        }
        return instance;
    }

    /**
     * Opens the store with true, runs its check and closes it; holding the instance monitor keeps
     * it from overlapping a scheduled write.
     */
    public final synchronized void checkDatabase(Context context) {
        LogUtil.debug(strings[7], strings[8]);
        if (database == null) {
            database = new NotificationStore(context);
        }

        database.open(true);
        if (database.check()) {
            LogUtil.verbose();
        }
        database.close();
    }

    private synchronized void scheduleTask(long notificationId, long delay) {
        LogUtil.verbose();
        // Negative ids are logged and dropped.
        if (notificationId < 0) {
            LogUtil.warn();
        } else if (this.handler != null) {
            NotificationAlarmTask task = new NotificationAlarmTask(this, notificationId);
            // A due or past time posts at once; for example a delay of -2000 runs on the next
            // main-loop pass.
            if (delay <= 0) {
                LogUtil.verbose();
                this.handler.post(task);
            } else {
                new StringBuilder(strings[0]).append(delay);
                LogUtil.verbose();
                this.handler.postDelayed(task, delay);
            }
        }
    }

    /**
     * Every caller here passes the package name as the third argument; it becomes the intent
     * category and, with strings[6] appended, the permission receivers must hold.
     */
    final void sendBroadcast(Context context, String content, String notificationId, String extra) {
        LogUtil.verbose();
        Intent intent = new Intent(strings[2]);
        intent.putExtra(strings[4], extra);
        intent.putExtra(strings[3], notificationId);
        intent.putExtra(strings[1], content);
        intent.putExtra(strings[5], 1);
        intent.addCategory(notificationId);
        context.sendOrderedBroadcast(intent, notificationId + strings[6]);
        LogUtil.verbose();
    }

    /**
     * Each row's delay is its broadcast time minus now: a row due 90000 ms ahead is posted with a
     * 90000 ms delay, and an overdue one is posted at once.
     */
    public final synchronized void rescheduleExpired(Context context) {
        LogUtil.verbose();
        try {
            if (database == null) {
                database = new NotificationStore(context);
            }
            Cursor cursor = null;
            try {
                database.open(false);
                long currentTime = System.currentTimeMillis();
                cursor = database.queryUpcoming(currentTime, 300000L);
                if (cursor.moveToFirst()) {
                    do {
                        database.readRecord(cursor, record);
                        scheduleTask(record.getId(), record.getBroadcastTime() - currentTime);
                    } while (cursor.moveToNext());
                }
                database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception err) {
            new StringBuilder(strings[12]).append(err);
            LogUtil.verbose();
            err.printStackTrace();
        }
    }

    /**
     * Writes the notification with 1 in the count position, its JSON and its broadcast time, then
     * arms an alarm only if it is under five minutes away; later ones wait for rescheduleExpired.
     * The result is true on every path.
     */
    public final synchronized boolean saveNotification(Context context, JPushLocalNotification jPushLocalNotification) {
        LogUtil.debug(strings[7], strings[13]);
        long currentTime = System.currentTimeMillis();
        // Example: a broadcast time 120000 ms ahead gives delayTime 120000, under 300000, so an
        // alarm is posted; 600000 ahead is only stored.
        long delayTime = jPushLocalNotification.getBroadcastTime() - currentTime;
        if (ServiceInterface.isPushBlocked(context)) {
            LogUtil.verbose();
        }
        if (database == null) {
            database = new NotificationStore(context);
        }
        Cursor cursor = null;
        try {
            database.open(true);
            cursor = database.queryById(jPushLocalNotification.getNotificationId(), 0);
            database.readRecord(cursor, record);
            // When the id read back differs from the requested one, a new row is inserted;
            // otherwise the existing row is overwritten and its add time reset to now.
            if (record.getId() != jPushLocalNotification.getNotificationId()) {
                database.insert(jPushLocalNotification.getNotificationId(), 1, 0, 0, jPushLocalNotification.toJSON(), jPushLocalNotification.getBroadcastTime(), currentTime);
            } else {
                database.update(jPushLocalNotification.getNotificationId(), 1, 0, 0, jPushLocalNotification.toJSON(), jPushLocalNotification.getBroadcastTime(), currentTime);
            }
            database.close();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (delayTime < 300000) {
            scheduleTask(jPushLocalNotification.getNotificationId(), delayTime);
        }
        return true;
    }

    /**
     * A row with a count above zero is rewritten with 0 and 1 in the same positions
     * NotificationAlarmTask writes for state-1 rows, so a pending alarm for it takes the
     * no-broadcast branch; rows with count 0 are left alone.
     */
    public final synchronized boolean consumeNotification(Context context, long notificationId) {
        LogUtil.debug(strings[7], strings[10]);
        if (database == null) {
            database = new NotificationStore(context);
        }
        Cursor cursor = null;
        try {
            database.open(true);
            cursor = database.queryById(notificationId, 0);
            database.readRecord(cursor, record);
            if (record.getCount() > 0) {
                new StringBuilder(strings[11]).append(record.getCount());
                LogUtil.verbose();
                database.update(notificationId, 0, 1, 0, record.getContent(), record.getBroadcastTime(), record.getAddTime());
            }
            database.close();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Broadcasts each row the store returns for count 1 and the current time, then rewrites it
     * with zeros, the same rewrite the alarm task makes after sending.
     */
    final synchronized void processDueNotifications(Context context) {
        LogUtil.verbose();
        Cursor cursor = null;
        try {
            if (database == null) {
                database = new NotificationStore(context);
            }
            database.open(true);
            long currentTime = System.currentTimeMillis();
            cursor = database.queryByCount(1, currentTime);
            if (cursor.moveToFirst()) {
                do {
                    database.readRecord(cursor, record);
                    // The package name comes from the singleton, not from the context argument.
                    sendBroadcast(context, record.getContent(), this.packageName, "");
                    database.update(record.getId(), 0, 0, 0, record.getContent(), record.getBroadcastTime(), record.getAddTime());
                } while (cursor.moveToNext());
            }
            database.close();
        } catch (Exception err) {
            LogUtil.error(strings[7], new StringBuilder(strings[9]).append(err.getMessage()).toString());
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
