/*
 * Gathers a snapshot of device and SDK properties and compares it with the last snapshot held in
 * memory or in a private SharedPreferences file. When the two differ, it saves the new values and
 * queues a JSON record through JsonStorage. reportDeviceInfo drives the flow: it calls
 * collectDeviceInfo, fills cachedInfo from preferences on first use, writes changes through
 * saveInfoMap, and then merges any pending PushManager report. The preference keys, the file name
 * and the JSON field names all come from a string table built once in the static initializer.
 * Methods read that table by index, so the order of its entries is fixed. loadStoredInfo and
 * saveStoredInfo read and write one entry of the same file.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.jpush.android.AppConfig;
import cn.jpush.android.PushConstants;
import cn.jpush.android.api.PushManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCache {
    /**
     * Last snapshot taken as the baseline for change detection. It is null until the first
     * reportDeviceInfo call fills it from preferences, and it is replaced by the freshly collected
     * map whenever a difference is found.
     */
    private static Map<String, String> cachedInfo;

    /**
     * Index 1 is the preferences file name used by every SharedPreferences access in this class.
     * Index 0 is both the entry used by loadStoredInfo/saveStoredInfo and the device-id key
     * written by saveInfoMap, so whichever writes last wins.
     */
    private static final String[] decryptStrings;
    private static final String logTag;

    // Decodes the XOR-obfuscated string table.
    static {
        decryptStrings = new String[19];
        // stringPadding is the table slot the next finished string goes into. blockNumber picks
        // the switch case run after it. Starting at -1 sends the first string to default, which
        // fills slot 0.
        int stringPadding = 0;
        String encodedPart = "";
        int blockNumber = -1;
        mainLoopJump:
        do {
            char[] chars = encodedPart.toCharArray();
            int length = chars.length;
            int i = 0;
            int j;

            // Strings of length 0 or 1 start directly in the transform state (j == 0). Longer ones
            // start at j == 1, which checks for the end first and then switches to transforming.
            if (length <= 1) {
                j = 0;
            } else {
                j = 1;
            }

            while (true) {
                if (j == 0) {
                    int k = i;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[i];
                        // The key character depends on position mod 5: 0 gives 'I', 1 '=', 2 '9',
                        // 3 '@' and 4 '\t', then the cycle repeats. For example, position 7 gives
                        // 7 % 5 = 2 and uses '9'.
                        int r = k % 5;
                        if (r == 0) {
                            r = 'I';
                        } else if (r == 1) {
                            r = '=';
                        } else if (r == 2) {
                            r = '9';
                        } else if (r != 3) {
                            r = '\t';
                        } else {
                            r = '@';
                        }

                        // XOR with the same key is its own inverse, so the transform is the same
                        // in both directions and changes each character in place inside chars.
                        buffer[i] = ((char) (r ^ c));
                        // When length is nonzero the inner loop handles one character and breaks
                        // back to the state loop, which either ends the string or flips j to 0 for
                        // the next position.
                        i = k + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        k = i;
                        i = length;
                    }
                    j = 1;
                    continue;
                }
                if (length <= i) {
                    // Interning makes equal table strings share one instance.
                    encodedPart = new String(chars).intern();
                    // Each case stores the finished string at stringPadding, then sets the next
                    // slot and case. The chain default, 0, 1, … 17 fills slots 0 through 18 in
                    // order, 19 stores in all, which matches the array size.
                    switch (blockNumber) {
                        case 0:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 2;
                            encodedPart = "";
                            blockNumber = 1;
                            continue mainLoopJump;
                        case 1:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 3;
                            encodedPart = "";
                            blockNumber = 2;
                            continue mainLoopJump;
                        case 2:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 4;
                            encodedPart = "";
                            blockNumber = 3;
                            continue mainLoopJump;
                        case 3:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 5;
                            encodedPart = "";
                            blockNumber = 4;
                            continue mainLoopJump;
                        case 4:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 6;
                            encodedPart = "";
                            blockNumber = 5;
                            continue mainLoopJump;
                        case 5:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 7;
                            encodedPart = "";
                            blockNumber = 6;
                            continue mainLoopJump;
                        case 6:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 8;
                            encodedPart = "";
                            blockNumber = 7;
                            continue mainLoopJump;
                        case 7:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 9;
                            encodedPart = "";
                            blockNumber = 8;
                            continue mainLoopJump;
                        case 8:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 10;
                            encodedPart = "";
                            blockNumber = 9;
                            continue mainLoopJump;
                        case 9:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 11;
                            encodedPart = "";
                            blockNumber = 10;
                            continue mainLoopJump;
                        case 10:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 12;
                            encodedPart = "";
                            blockNumber = 11;
                            continue mainLoopJump;
                        case 11:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 13;
                            encodedPart = "";
                            blockNumber = 12;
                            continue mainLoopJump;
                        case 12:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 14;
                            encodedPart = "";
                            blockNumber = 13;
                            continue mainLoopJump;
                        case 13:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 15;
                            encodedPart = "";
                            blockNumber = 14;
                            continue mainLoopJump;
                        case 14:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 16;
                            encodedPart = "";
                            blockNumber = 15;
                            continue mainLoopJump;
                        case 15:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 17;
                            encodedPart = "";
                            blockNumber = 16;
                            continue mainLoopJump;
                        case 16:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 18;
                            encodedPart = "";
                            blockNumber = 17;
                            continue mainLoopJump;
                        case 17:
                            decryptStrings[stringPadding] = encodedPart;

                            // logTag and cachedInfo are assigned only after the last table string,
                            // so both are set when the initializer finishes.
                            logTag = DeviceInfoCache.class.getSimpleName();
                            cachedInfo = null;
                            break mainLoopJump;

                        default:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 1;
                            encodedPart = "";
                            blockNumber = 0;
                            continue mainLoopJump;
                    }
                }
                j = 0;
            }
        } while (true);
    }

    /**
     * Returns the value stored under table key 0 in the table-1 preferences file, or null if it is
     * absent.
     */
    public static String loadStoredInfo(Context context) {
        return context.getSharedPreferences(decryptStrings[1],
                Context.MODE_PRIVATE).
                getString(decryptStrings[0], null);
    }

    /**
     * Overwrites the same entry that loadStoredInfo reads and that saveInfoMap also writes for the
     * device id.
     */
    public static void saveStoredInfo(Context context, String info) {
        SharedPreferences.Editor editor = context.getSharedPreferences(decryptStrings[1], Context.MODE_PRIVATE).edit();
        editor.putString(decryptStrings[0], info);
        // commit() writes synchronously, so this call blocks until the preference file is updated.
        editor.commit();
    }

    /**
     * Writes every entry of the map into the preferences file in a single commit. Keys missing
     * from the map keep their earlier stored values.
     */
    private static void saveInfoMap(Context context, Map<String, String> cachedInfo) {
        Set<String> keys;
        // A null map, a null key set or an empty map writes nothing.
        if (!((cachedInfo == null) || ((keys = cachedInfo.keySet()) == null) || (keys.size() <= 0))) {
            SharedPreferences.Editor editor = context.getSharedPreferences(decryptStrings[1], Context.MODE_PRIVATE).edit();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key =  (String) it.next();
                editor.putString(key, cachedInfo.get(key));
            }
            editor.commit();
        }
    }

    /**
     * Reports the device snapshot only when it differs from the baseline, then always forwards any
     * pending PushManager report with the snapshot nested inside.
     */
    public static void reportDeviceInfo(Context context) {
        JSONObject jsonObject;
        LogUtil.debug();
        // Returns before any collection or disk access when AppConfig disables reporting.
        if (!AppConfig.isReportEnabled()) {
            return;
        }
        Map<String, String> info = collectDeviceInfo(context);
        // An empty snapshot, for example when the first value read failed, ends the call with
        // nothing written or queued.
        if (info == null || info.isEmpty()) {
            return;
        }
        // The baseline is filled from preferences only once per process. Later calls compare
        // against the map kept in memory.
        if (cachedInfo == null) {
            cachedInfo = new HashMap<>();
            // Each non-empty stored value is copied under a key from the same table that
            // collectDeviceInfo uses, so the seeded map can be compared with a fresh one.
            SharedPreferences pref = context.getSharedPreferences(decryptStrings[1],
                    Context.MODE_PRIVATE);
            String CPU_INFOR = pref.getString(decryptStrings[11], null);
            String SCREEN_SIZE = pref.getString(decryptStrings[6], null);
            String SYSTEM_VERSION = pref.getString(decryptStrings[14], null);
            String PLATFORM = pref.getString(decryptStrings[13], null);
            String PUSHSDK_VERSION_CODE = pref.getString(decryptStrings[3], null);
            String PUSHSDK_VERSION_NAME = pref.getString(decryptStrings[9], null);
            String SYSTEM_LANGUAGE = pref.getString(decryptStrings[12], null);
            String LANGUAGE = pref.getString(decryptStrings[10], null);
            String DEVICE_ID = pref.getString(decryptStrings[0], null);
            String MODEL = pref.getString(decryptStrings[5], null);
            if (!StringUtils.isEmpty(CPU_INFOR)) {
                cachedInfo.put(decryptStrings[11], CPU_INFOR);
            }
            if (!StringUtils.isEmpty(SCREEN_SIZE)) {
                cachedInfo.put(decryptStrings[6], SCREEN_SIZE);
            }
            if (!StringUtils.isEmpty(SYSTEM_VERSION)) {
                cachedInfo.put(decryptStrings[14], SYSTEM_VERSION);
            }
            if (!StringUtils.isEmpty(PLATFORM)) {
                cachedInfo.put(decryptStrings[13], PLATFORM);
            }
            if (!StringUtils.isEmpty(PUSHSDK_VERSION_CODE)) {
                cachedInfo.put(decryptStrings[3], PUSHSDK_VERSION_CODE);
            }
            if (!StringUtils.isEmpty(PUSHSDK_VERSION_NAME)) {
                cachedInfo.put(decryptStrings[9], PUSHSDK_VERSION_NAME);
            }
            if (!StringUtils.isEmpty(SYSTEM_LANGUAGE)) {
                cachedInfo.put(decryptStrings[8], SYSTEM_LANGUAGE);
            }
            if (!StringUtils.isEmpty(SYSTEM_LANGUAGE)) {
                cachedInfo.put(decryptStrings[12], SYSTEM_LANGUAGE);
            }
            if (!StringUtils.isEmpty(LANGUAGE)) {
                cachedInfo.put(decryptStrings[10], LANGUAGE);
            }
            if (!StringUtils.isEmpty(DEVICE_ID)) {
                cachedInfo.put(decryptStrings[0], DEVICE_ID);
            }
            if (!StringUtils.isEmpty(MODEL)) {
                cachedInfo.put(decryptStrings[5], MODEL);
            }
        }
        // A record is queued when there is no baseline or when Map.equals finds any difference in
        // keys or values. For example, if only the locale string changed, equals fails and a
        // record is written. If every value matches, this step is skipped and only the
        // pending-report step runs.
        boolean markReport = cachedInfo == null || cachedInfo.isEmpty() || !info.equals(cachedInfo);
        if (markReport) {
            // The baseline and the preferences are updated before the JSON is built. A
            // JSONException therefore still leaves the new snapshot saved, but the return also
            // skips the pending-report step.
            cachedInfo = info;
            saveInfoMap(context, info);
            try {
                // The JSON record holds every snapshot entry plus two extra fields: the AppConfig
                // report id and a constant from the table.
                jsonObject = new JSONObject(info);
                jsonObject.put(decryptStrings[7], AppConfig.getReportId());
                jsonObject.put(decryptStrings[4], decryptStrings[2]);
                JsonStorage.cacheObject(context, jsonObject);
            } catch (JSONException e) {
                e.getMessage();
                LogUtil.error();
                return;
            }
        }
        // This step runs whether or not the snapshot changed. A pending report from PushManager is
        // queued and then cleared.
        jsonObject = PushManager.getInstance().getPendingReport(context);
        if (jsonObject != null) {
            JSONObject deviceInfo = new JSONObject(info);
            if (!(deviceInfo == null || deviceInfo.length() <= 0)) {
                try {
                    // If this put fails, the exception is ignored and the pending report is still
                    // queued without the nested snapshot.
                    jsonObject.put(decryptStrings[2], deviceInfo);
                } catch (JSONException jsonException) {
                }
            }
            JsonStorage.cacheObject(context, jsonObject);
            PushManager.clearPendingReport(context);
        }
    }

    /**
     * Every value is read inside one try block. An exception stops reading at that point: values
     * read before it are kept and later ones stay null. Only non-empty values enter the map, so a
     * failure gives a partial map and never one with empty values.
     */
    private static Map<String, String> collectDeviceInfo(Context context) {
        context.getPackageManager();
        context.getPackageName();
        Map<String, String> deviceInfo = new HashMap<String, String>();
        String systemVersion = null;
        String platform = null;
        String deviceId = null;
        String sdkVersionName = null;
        String sdkVersion = null;
        String osRelease = null;
        String model = null;
        String systemLanguage = null;
        String screenInches = null;
        String CPU_INFOR = null;
        String SCREEN_SIZE = null;
        String timezone = null;
        try {
            CPU_INFOR = PushUtil.readCpuInfo();
            SCREEN_SIZE = PushUtil.getScreenSize(context);
            // The screen diagonal in inches is formatted with a DecimalFormat pattern taken from
            // the table and stored under its own key.
            screenInches = (new DecimalFormat(decryptStrings[18])).format(PushUtil.getScreenDiagonalInches(context));
            systemVersion = AppConfig.getSystemVersion();
            platform = AppConfig.getPlatform();
            sdkVersion = PushConstants.SDK_VERSION_CODE + "";
            sdkVersionName = PushConstants.SDK_VERSION_NAME;
            // replaceAll treats table entry 17 as a regular expression and removes every match
            // from the SDK version name.
            sdkVersionName = sdkVersionName.replaceAll(decryptStrings[17], "");
            osRelease = Build.VERSION.RELEASE + "";
            // The device-id value is a fixed table string, not something read from the device.
            deviceId = decryptStrings[15];
            model = Build.MODEL;
            systemLanguage = context.getResources().getConfiguration().locale.toString();
            // The raw offset is in milliseconds and excludes daylight saving. Integer division by
            // 3,600,000 keeps whole hours and truncates toward zero: +5:30 (19,800,000 ms) gives
            // 5, and -3:30 gives -3. All three branches produce the same decimal string.
            long hours = TimeZone.getDefault().getRawOffset() / 3600000;
            if (hours > 0) {
                timezone = hours + "";
            } else if (hours < 0) {
                timezone = hours + "";
            } else {
                timezone = hours + "";
            }
        } catch (Exception e) {
            e.getMessage();
            LogUtil.error();
        }
        // Each value goes under its table key only when non-empty, so a missing value leaves its
        // key absent.
        if (!StringUtils.isEmpty(CPU_INFOR)) {
            deviceInfo.put(decryptStrings[11], CPU_INFOR);
        }
        if (!StringUtils.isEmpty(SCREEN_SIZE)) {
            deviceInfo.put(decryptStrings[6], SCREEN_SIZE);
        }
        if (!StringUtils.isEmpty(systemVersion)) {
            deviceInfo.put(decryptStrings[14], systemVersion);
        }
        if (!StringUtils.isEmpty(platform)) {
            deviceInfo.put(decryptStrings[13], platform);
        }
        if (!StringUtils.isEmpty(sdkVersion)) {
            deviceInfo.put(decryptStrings[3], sdkVersion);
        }
        if (!StringUtils.isEmpty(sdkVersionName)) {
            deviceInfo.put(decryptStrings[9], sdkVersionName);
        }
        if (!StringUtils.isEmpty(osRelease)) {
            deviceInfo.put(decryptStrings[8], osRelease);
        }
        if (!StringUtils.isEmpty(systemLanguage)) {
            deviceInfo.put(decryptStrings[12], systemLanguage);
        }
        if (!StringUtils.isEmpty(timezone)) {
            deviceInfo.put(decryptStrings[10], timezone);
        }
        if (!StringUtils.isEmpty(deviceId)) {
            deviceInfo.put(decryptStrings[0], deviceId);
        }
        if (!StringUtils.isEmpty(model)) {
            deviceInfo.put(decryptStrings[5], model);
        }
        if (!StringUtils.isEmpty(screenInches)) {
            deviceInfo.put(decryptStrings[16], screenInches);
        }
        return deviceInfo;
    }
}
