/*
 * Starts the push services that PushUtil lists, at most once per interval. It compares the current
 * time in seconds with the last wake time stored in AppConfig. It then either does nothing, or
 * records the new time and sends a startService intent to each listed component. A
 * SecurityException from any start is logged, and the remaining components are skipped.
 */
package cn.jpush.android.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.AppConfig;
import cn.jpush.android.util.LogUtil;
import cn.jpush.android.util.PushUtil;

import java.util.List;

final class ServiceWakeTask implements Runnable {
    final PushService service;
    /**
     * Smallest gap in seconds between wakes; a gap equal to it still counts as too soon.
     */
    final long intervalSeconds;

    private static final String[] strings;

    static {
        String[] s = new String[5];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        strings = s;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[pos] = (char) (key ^ chars[pos]);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    ServiceWakeTask(PushService service, long intervalSeconds) {
        this.service = service;
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public final void run() {
        try {
            long now = System.currentTimeMillis() / 1000;
            long last = AppConfig.getLastServiceWakeTime();
            String lastTrigger = strings[3] + now + strings[0] + last;
            LogUtil.debug();
            // A stored -1 skips the check. abs also treats a stored time ahead of now as recent.
            // Example: with interval 3600 and last 1000, now 4000 gives 3000, so nothing starts;
            // now 4601 gives 3601, so services are started.
            if (-1 != last && Math.abs(now - last) <= intervalSeconds) {
                final String fasterInterval = strings[2] + (now - last);
                LogUtil.verbose();
            } else {
                List<ComponentName> list = PushUtil.getPushServices(service.getApplicationContext());
                // The time is saved before any start, so a failure below still counts as a wake.
                AppConfig.setLastServiceWakeTime(now);

                // A null list is treated as empty.
                final int serviceSize = (null != list) ? list.size() : 0;
                for (int index = 0; index < serviceSize; index++) {
                    Intent intent = new Intent();
                    intent.setComponent(list.get(index));
                    // From API 12 on, this flag lets the intent reach packages in the stopped
                    // state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    }
                    service.startService(intent);
                }
            }
        } catch (SecurityException e) {
            // The exception is logged and printed, and run returns normally.
            LogUtil.warn(strings[4], strings[1]);
            e.printStackTrace();
        }
    }
}
