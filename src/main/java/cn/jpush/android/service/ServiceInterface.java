/*
 * Turns app-side push requests into Intents for PushService and DownloadService, gated by a stored
 * push status where 0 means running and a positive value means stopped. Most calls check
 * isPushBlocked first and return silently when push is stopped. stopPush and resumePush instead
 * flip that status, toggle the PushReceiver and AlarmReceiver components, and then notify the
 * service. Several calls pick one of two paths: when PushConstants.core is null and
 * PushConstants.multiProcess is set, the request is packed into a Bundle with an integer code and
 * sent to PushService under one shared action; otherwise AppConfig or NotificationHelper handles
 * it in place. Every Intent action, extra key and log text is an index into STRINGS.
 */
package cn.jpush.android.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.AppConfig;
import cn.jpush.android.PushConstants;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.api.ResultCode;
import cn.jpush.android.api.TagAliasParams;
import cn.jpush.android.data.PushData;
import cn.jpush.android.helpers.ProcessHelper;
import cn.jpush.android.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInterface {

    /**
     * Filled once by the static block and never reassigned; it has one entry per element of the
     * encoded array, so indexes 0 to 39 are valid.
     */
    private static final String[] STRINGS;
    private static boolean enabled;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each entry is decoded exactly once, at class load, before any static method can run.
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
        enabled = false;
    }

    // XOR-decodes an obfuscated string with a rolling five-step key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on position modulo 5, so positions 0, 5 and 10 share a key, and
            // position 7 uses the same key as position 2; because XOR undoes itself, running
            // decode twice returns the input.
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    /* Start PushService */
    public static void startPushService(Context context) {
        // When push is stopped the service is not started at all.
        if (isPushBlocked(context)) {
            return;
        }

        try {
            Intent pingIntent = new Intent(context, PushService.class);
            pingIntent.setAction(STRINGS[15]);
            pingIntent.putExtra(
                    STRINGS[4], context.getPackageName());
            context.startService(pingIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopPush(Context context, int debugMode) {

        int pushStatus = getPushStatus(context);

        // A status of exactly 1 means already stopped, so repeated calls do not disable the
        // receivers or resend the stop action.
        if (1 == pushStatus) {
            LogUtil.logDebug(STRINGS[5], STRINGS[3]);
            return;
        }

        // The receivers are disabled and status 1 is stored before the stop Intent goes out, so
        // isPushBlocked reports stopped for any call made after this point; the stop Intent itself
        // is sent without that check.
        setReceiversEnabled(context, false);

        AppConfig.setPushStatus(context, 1);

        Intent pingIntent = new Intent(context, PushService.class);
        pingIntent.setAction(STRINGS[2]);
        pingIntent.putExtra(
                STRINGS[4], context.getPackageName());
        context.startService(pingIntent);
    }


     /**
      * Hands the PushData to DownloadService as an extra, with no push-status check.
      */
     public static void startDownloadService(Context context, PushData notificationData) {
        LogUtil.verbose();

        Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra(STRINGS[26], notificationData);
        context.startService(downloadIntent);
    }

    /**
     * A null context is only logged. Because appKey is joined to "" before storing, a null Integer
     * is stored as the text "null".
     */
    public static void reportNotificationBuilder(Context context, Integer appKey, BasicPushNotificationBuilder notificationBuilder) {
        if (null == context) {
            LogUtil.logError(STRINGS[5], STRINGS[11]);
        } else {
            // core services may be not ready by this time, using message to aid
            if ((!isCoreInitialized()) && PushConstants.multiProcess) {
                // Relay path: code 1 carries the app key and the builder's toString, so
                // PushService can store them once the core exists.
                Intent intent = new Intent(context, PushService.class);
                intent.setAction(STRINGS[10]);
                Bundle data = new Bundle();
                data.putInt(STRINGS[9], 1);
                data.putString(STRINGS[12], "" + appKey);
                data.putString(STRINGS[13], notificationBuilder.toString());

                intent.putExtras(data);

                context.startService(intent);

                return;
            }

            AppConfig.saveNotificationBuilder(context, "" + appKey, notificationBuilder.toString());
        }
    }

    /**
     * A null context or stopped push drops the message without any log here.
     */
    public static void reportMessage(Context context, String msg) {

        if ((null == context) || isPushBlocked(context)) {
            return;
        }

        // core services may be not ready by this time, using message to aid
        if ((!isCoreInitialized()) && PushConstants.multiProcess) {
            // Relay path uses code 4 and passes the message text unchanged.
            Intent intent = new Intent(context, PushService.class);

            Bundle data = new Bundle();
            data.putInt(STRINGS[9], 4);
            data.putString(STRINGS[16], msg);

            intent.setAction(STRINGS[10]);
            intent.putExtras(data);

            context.startService(intent);

            return;
        }

        AppConfig.reportMessage(context, msg);

    }

    /**
     * Needs an Application context: a plain Context is swapped for its application context, and
     * nothing is sent unless PushConstants.init succeeds.
     */
    public static void setTagAlias(Context context, String tag, String alias, TagAliasParams params) {

        if (isPushBlocked(context)) {
            return;
        }

        Context applicationContext = context;
        if ( !(context instanceof Application)) {
            applicationContext = context.getApplicationContext();
        }

        if (!PushConstants.init(applicationContext)) {
            return;
        }

        // The sequence links this request to its callback; an operation is stored only when params
        // and its callback are both non-null.
        long sequence = AppConfig.nextSequence();
        if (params != null && params.callback != null){
            TagAliasOperator.getInstance().addOperation(Long.valueOf(sequence), params);
        }

        new StringBuilder(STRINGS[20]).append(sequence);
        LogUtil.info();

        // The TagAliasOperator receiver is registered on the application context on every call,
        // before the Intent goes out.
        TagAliasOperator.getInstance().registerReceiver(applicationContext);

        try {
            Intent pingIntent = new Intent(applicationContext, PushService.class);
            pingIntent.setAction(STRINGS[18]);

            pingIntent.putExtra(STRINGS[21], tag);
            pingIntent.putExtra(STRINGS[23], alias);
            pingIntent.putExtra(STRINGS[19], sequence);

            applicationContext.startService(pingIntent);
        } catch (SecurityException e) {
            new StringBuilder(STRINGS[22]).append(e.getMessage());
            LogUtil.warn();
            if (params != null && params.callback != null) {
                params.callback.gotResult(ResultCode.SERVICE_START_FAILED, params.alias, params.tags);
                TagAliasOperator.getInstance().removeOperation(sequence);
                return;
            }

            return;
        } catch (Exception e) {
            new StringBuilder(STRINGS[22]).append(e.getMessage());
            LogUtil.warn();
            if (params != null && params.callback != null) {
                params.callback.gotResult(ResultCode.SERVICE_START_FAILED, params.alias, params.tags);
                TagAliasOperator.getInstance().removeOperation(sequence);
                return;
            }

            return;
        }
    }

    /**
     * A null context is ignored silently. On the relay path, code 5 carries the switch value.
     */
    public static void setPushSwitch(Context context, boolean switchStatus) {
        if (null != context) {
            // core services may be not ready by this time, using message to aid
            if ((!isCoreInitialized()) && PushConstants.multiProcess) {
                Intent intent = new Intent(context, PushService.class);
                intent.setAction(STRINGS[10]);
                Bundle data = new Bundle();
                data.putInt(STRINGS[9], 5);
                data.putBoolean(STRINGS[32], switchStatus);

                intent.putExtras(data);

                context.startService(intent);
            } else {
                AppConfig.setPushSwitch(context, switchStatus);
            }
        }

    }

    /**
     * Builds a JSON object from four integers and sends its text through reportMessage. It returns
     * false only on JSONException and true otherwise, even when reportMessage dropped the message
     * because the context was null or push was stopped.
     */
    public static boolean reportSettings(Context context, int soundMode, int vibrateMode, int targetMode, int faultTolerantMode) {
        JSONObject settingObject = new JSONObject();
        boolean result = false;
        try {
            settingObject.put(STRINGS[36], soundMode);
            settingObject.put(STRINGS[34], vibrateMode);
            settingObject.put(STRINGS[35], targetMode);
            settingObject.put(STRINGS[37], faultTolerantMode);
            reportMessage(context, settingObject.toString());
            result = true;
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Reads the stored status. Callers treat 0 as running and any positive value as stopped.
     */
    private static int getPushStatus(Context context) {
        int status = AppConfig.getPushStatus(context);
        new StringBuilder(STRINGS[24]).append(android.os.Process.myPid()).append(STRINGS[25]).append(status);
        LogUtil.debug();

        return status;
    }


    /**
     * Sends the same action and self-mapped marker extra as sendCommand, but with no command
     * field.
     */
    public static void requestPushRestart(Context context) {
        if (isPushBlocked(context)) {
            return;
        }

        Intent intent = new Intent(context, PushService.class);
        intent.setAction(STRINGS[7]);
        Bundle data = new Bundle();
        data.putString(STRINGS[8], STRINGS[8]);
        intent.putExtras(data);
        context.startService(intent);
    }

    public static void resumePush(Context context, int stopPushStatus) {
        // Status 0 means push is already running. Any other value, including values other than 1,
        // leads to a resume.
        if (getPushStatus(context) == 0) {
            LogUtil.logDebug(STRINGS[5], STRINGS[39]);
            return;
        }

        // Mirrors stopPush: receivers are enabled and status 0 is stored before the resume Intent
        // is sent.
        setReceiversEnabled(context, true);

        AppConfig.setPushStatus(context, 0);

        Intent pingIntent = new Intent(context, PushService.class);
        pingIntent.setAction(STRINGS[38]);
        pingIntent.putExtra(
                STRINGS[4], context.getPackageName());
        context.startService(pingIntent);
    }

    /**
     * Always changes both receiver components together. DONT_KILL_APP keeps the process alive
     * while the component state changes.
     */
    static void setReceiversEnabled(Context context, boolean enabled) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName mReceiverComponent = new ComponentName(context.getApplicationContext(), PushReceiver.class);
        ComponentName alarmReceiverComponent = new ComponentName(context.getApplicationContext(), AlarmReceiver.class);

        if (!enabled) {
            LogUtil.verbose();
            packageManager.setComponentEnabledSetting(mReceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(alarmReceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            LogUtil.verbose();
            packageManager.setComponentEnabledSetting(mReceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(alarmReceiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static boolean isCoreInitialized() {
        // Every relay decision in this class depends on this check: a null core together with
        // multiProcess sends the request to PushService instead of handling it here.
        return ((PushConstants.core != null));
    }

    /**
     * A null context is only logged. On the relay path code 10 is sent with no payload; otherwise
     * all notifications are cleared through the application context.
     */
    public static void requestSync(Context context) {
        if (null == context) {
            LogUtil.logWarn(STRINGS[5], STRINGS[17]);
        } else {
            // core services may be not ready by this time, using message to aid
            if ((!isCoreInitialized()) && PushConstants.multiProcess) {
                Intent intent = new Intent(context, PushService.class);
                intent.setAction(STRINGS[10]);
                Bundle data = new Bundle();
                data.putInt(STRINGS[9], 10);
                intent.putExtras(data);
                context.startService(intent);
            } else {
                NotificationHelper.clearAllNotifications(context.getApplicationContext());
            }
        }
    }

    /**
     * The command type rides next to the same marker extra that requestPushRestart sends.
     */
    public static void sendCommand(Context context, int commandType) {
        if (isPushBlocked(context)) {
            return;
        }

        Intent intent = new Intent(context, PushService.class);
        intent.setAction(STRINGS[7]);
        Bundle data = new Bundle();
        data.putString(STRINGS[8], STRINGS[8]);
        data.putInt(STRINGS[6], commandType);
        intent.putExtras(data);

        context.startService(intent);
    }

    public static boolean isPushStopped(Context context) {
        // Any positive status counts as stopped, not only 1.
        return (getPushStatus(context) > 0);
    }

    /**
     * Logs only when blocked, so the normal running path produces no log.
     */
    public static boolean isPushBlocked(Context context) {
        boolean blocked = isPushStopped(context);
        if (blocked) {
            LogUtil.logDebug(STRINGS[5], STRINGS[33]);
        }
        return blocked;
    }

    /**
     * Identical to setConnectionModeAlt except that this one sends ConnectionMode.a's name under
     * the same action and key.
     */
    public static void setConnectionMode(Context context) {
        if (isPushBlocked(context)) {
            return;
        }

        Intent intent = new Intent(context, PushService.class);
        intent.setAction(STRINGS[1]);
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[0], ConnectionMode.a.name());
        intent.putExtras(bundle);

        context.startService(intent);
    }

    /**
     * Sends ConnectionMode.b's name with the same action and key as setConnectionMode.
     */
    public static void setConnectionModeAlt(Context context) {
        if (isPushBlocked(context)) {
            return;
        }

        Intent intent = new Intent(context, PushService.class);
        intent.setAction(STRINGS[1]);
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[0], ConnectionMode.b.name());
        intent.putExtras(bundle);

        context.startService(intent);
    }

    /**
     * Returns entry 14 of STRINGS.
     */
    public static String getTag() {
        return STRINGS[14];
    }

    /**
     * A null context is only logged. On the relay path, code 2 carries the badge count.
     */
    public static void syncBadgeCount(Context context, int badgeCount) {
        if (null == context) {
            LogUtil.logWarn(STRINGS[5], STRINGS[28]);
        } else {
            new StringBuilder(STRINGS[31]).append(badgeCount);
            LogUtil.verbose();

            // core services may be not ready by this time, using message to aid
            if ((!isCoreInitialized()) && PushConstants.multiProcess) {
                Intent intent = new Intent(context, PushService.class);
                intent.setAction(STRINGS[10]);
                Bundle data = new Bundle();
                data.putInt(STRINGS[9], 2);
                data.putInt(STRINGS[30], badgeCount);

                intent.putExtras(data);

                context.startService(intent);
            } else {
                int notificationCount = ProcessHelper.getNotificationCount();
                new StringBuilder(STRINGS[29]).append(notificationCount);
                LogUtil.verbose();

                // Only extra notifications are cancelled. With 5 shown and a badge of 3,
                // cancelCount is 2. With a badge of 5 or more, nothing is cancelled. A badge of -1
                // with 2 shown gives 3. The badge is stored afterwards in every direct-path case.
                if (badgeCount < notificationCount) {
                    int cancelCount = notificationCount - badgeCount;
                    new StringBuilder(STRINGS[27]).append(cancelCount);
                    LogUtil.verbose();
                    NotificationHelper.cancelNotifications(context, cancelCount);
                }

                AppConfig.setBadgeCount(context, badgeCount);
            }
        }
    }

}
