/*
 * Static helpers that read display, telephony, Wi-Fi, network and package state through
 * SdkApplication.getContext(), so that context must be available before any method runs. Several
 * getters return an empty string, a default value or null instead of throwing when a system lookup
 * fails. Package info is cached in a static field after the first successful lookup. getIMEI and
 * getMac feed the hashed ids from getGDID and getGUID. getActiveNetworkInfo feeds getNetType, and
 * intToIp formats the DHCP DNS value for getDNS.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;
import java.util.UUID;

/**
 * 设备信息工具类
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /**
     * Filled lazily by getPackageInfor and kept for the life of the process; it stays null while
     * the lookup keeps failing.
     */
    private static PackageInfo packageInfo;
    
    public static String getAppVersionName() {
        return getPackageInfor().versionName;
    }

    public static int getAppVersionCode() {
        return getPackageInfor().versionCode;
    }

    /**
     * Looks up this app's own package with flags 0 on first use; a NameNotFoundException is
     * printed and leaves the field null, so the next call tries again.
     */
    private static PackageInfo getPackageInfor() {
        if (packageInfo == null) {
            PackageManager packageManager = SdkApplication.getContext()
                    .getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(
                        SdkApplication.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Metrics of the context's resources, read by getScaledDensity, getDensityDpi, getDensity and
     * the two dpi getters.
     */
    private static DisplayMetrics getDisplayMetrics() {
        return SdkApplication.getContext().getResources().getDisplayMetrics();
    }


    /**
     * Returns the shorter side of the display in pixels whatever the orientation, so 1920x1080 in
     * landscape gives 1080.
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) SdkApplication.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // From API 17 the real display size is used, without subtracting window decor; API 13 to
        // 16 use getSize, and older levels fall back to the display metrics.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.x > point.y?point.y:point.x;
        } else if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(point);
            return point.x > point.y?point.y:point.x;
        } else {
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels > dm.heightPixels?dm.heightPixels:dm.widthPixels;
        }

    }

    /**
     * Mirror of getScreenWidth returning the longer side, so 1080x1920 in portrait and 1920x1080
     * in landscape both give 1920.
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) SdkApplication.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.x < point.y?point.y:point.x;
        } else if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(point);
            return point.x < point.y?point.y:point.x;
        } else {
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels < dm.heightPixels?dm.heightPixels:dm.widthPixels;
        }

    }

    /**
     * Reads densityDpi from the default display's metrics, whereas getDensityDpi reads it from the
     * context resources.
     */
    public static int getScreenDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) SdkApplication.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    public static float getScaledDensity() {
        return getDisplayMetrics().scaledDensity;
    }

    public static int getDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }

    /**
     * Scales densityDpi against the 160 dpi baseline in thousandths with integer arithmetic: 480
     * dpi gives 480*1000/160 = 3000, and 240 dpi gives 1500.
     */
    public static int getDprm() {
        //dprm
        return getDensityDpi() * 1000 / 160;
    }

    /**
     * Return the display's density relative to HVGA.
     *
     * @return the display's density relative to HVGA
     */
    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static float getTextWidthDpi() {
        return getDisplayMetrics().xdpi;
    }

    public static float getTextHeighDpi() {
        return getDisplayMetrics().ydpi;
    }

    /**
     * A device without a telephony radio counts as a pad whatever its screen; otherwise the masked
     * screen-size bits must be LARGE or XLARGE.
     */
    public static boolean isPad() {
        if (!canTelephone()) {
            return true;
        } else {
            int screenLayout = SdkApplication.getContext().getResources().getConfiguration().screenLayout;
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
            return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
    }

    /**
     * True unless the TelephonyManager reports PHONE_TYPE_NONE.
     */
    private static boolean canTelephone() {
        TelephonyManager tm = (TelephonyManager) SdkApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    public static String getBT() {
        //bt
        return (isPad() ? "pad" : "phone");
    }

    /**
     * Same decision as getBT, encoded as "0" for pad and "1" for phone.
     */
    public static String getBTInt() {
        //bt
        return (isPad() ? "0" : "1");
    }

    /**
     * Returns the telephony device id, or an empty string when it is null or empty or reading it
     * throws; the exception message is logged.
     */
    public static String getIMEI() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) SdkApplication.getContext()
                    .getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * android_id
     */
    public static String getAndroidId() {
        // A null or empty ANDROID_ID setting becomes an empty string, so callers get a non-null
        // value.
        String android_id = Settings.Secure.getString(SdkApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (android_id != null && android_id.length() > 0) {
            return android_id;
        }
        return "";
    }

    /**
     * gdid
     */
    public static String getGDID() {
        //1、获取到imei
        String id = getIMEI();
        if (id == null) {
            id = "";
        }
        //2、获取到mac
        String mac = getMac();
        //3、(mac+"&"+id)md5 获取gdid
        String gdid = StringUtils.md5(mac + "&" + id);
        if (gdid != null && gdid.length() > 0) {
            return gdid;
        }
        return "";
    }

    /**
     * guid
     */
    public static String getGUID() {
        //1、获取imie
        String id = getIMEI();
        if (id == null) {
            id = "";
        }
        //2、获取到mac
        String mac = getMac();
        //3、(mac+"&"+id+"&&")md5 获取guid
        String guid = StringUtils.md5(mac + "&" + id + "&&");
        if (guid != null && guid.length() > 0) {
            return guid;
        }
        return "";
    }

    /**
     * OpenUDID
     */
    public static String getOpenUDID() {
        //1、获取imie
        return getIMEI();
    }

    /**
     * mac wifi地址
     */
    public static String getMac() {
        // This default is returned when the permission is missing, the WifiManager or WifiInfo is
        // null, or a lookup throws; a null or empty address from WifiInfo yields an empty string
        // instead.
        String macAddress = "02:00:00:00:00:00";
        try {
            WifiManager wifiManager = (WifiManager) SdkApplication.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Gates the WifiInfo read on the ACCESS_WIFI_STATE grant; without it only a log entry
            // is written and the default stays.
            if (checkPermission("android.permission.ACCESS_WIFI_STATE")) {

                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                        if (macAddress == null || macAddress.length() <= 0) {
                            macAddress = "";
                            Logger.e(TAG, "mac adress is null");
                        }
                    } else {
                        macAddress = "02:00:00:00:00:00";
                    }
                }
            } else {
                Logger.e(TAG, "Could not get mac address."
                        + "[no permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception e) {
            Logger.e(TAG, "Could not get mac address" + e.toString());
        }
        return macAddress;
    }

    /**
     * With a non-empty SIM serial, the UUID takes its high bits from the ANDROID_ID hash code and
     * its low bits from the device id and serial hash codes, so it repeats while those values
     * don't change. Without a serial, or if any read throws (for example on a null device id or
     * ANDROID_ID), a random UUID is returned that differs on each call.
     */
    public static String getUUID() {
        String uuid = null;
        try {
            final TelephonyManager tm = (TelephonyManager) SdkApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            tmDevice = tm.getDeviceId();
            tmSerial = tm.getSimSerialNumber();
            androidId = Settings.Secure.getString(SdkApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (tmSerial != null && tmSerial.length() != 0) {
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        (tmDevice.hashCode() << 32) | tmSerial.hashCode());
                uuid = deviceUuid.toString();
            } else {
                uuid = UUID.randomUUID().toString();
            }
        } catch (Exception ee) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Walks every interface and each of its addresses, skipping IPv6 and 127.0.0.1. The break
     * leaves only the inner address loop, so a later interface with a match overwrites ip: the
     * result is the first such IPv4 address of the last interface that has one. It is null when
     * none exists or the walk throws SocketException.
     */
    public static String getIP() {
        String ip = null;
        try {

            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!(inetAddress instanceof Inet6Address)) {
                        String address = inetAddress.getHostAddress();
                        if (!"127.0.0.1".equals(address)) {
                            ip = address;
                            break;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ip;
    }

    /**
     * Formats the first DHCP DNS server reported by the Wi-Fi manager; any exception leaves an
     * empty string.
     */
    public static String getDNS() {
        String dns = "";
        try {
            WifiManager wifi = (WifiManager) SdkApplication.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            dns = intToIp(dhcpInfo.dns1);
        } catch (Exception ex) {

        }
        return dns;
    }

    private static String intToIp(int i) {
        String dns = "";
        try {
            dns = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                    + (i >> 24 & 0xFF);
        } catch (Exception ex) {

        }
        return dns;
    }

    public static String getOS() {
        return "Android";
    }

    public static String getOSVersion() {
        //osv
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return "";
    }

    public static String getBrand() {
        //bd
        return android.os.Build.BRAND;
    }

    public static String getMdl() {
        //mdl
        return android.os.Build.MODEL;
    }

    public static String getSver() {
        //sver
        return "1.0";
    }

    /**
     * Builds name_code: the SIM operator name, or the network operator name when that is empty,
     * then "_" and the SIM operator code if present. For example, "CarrierA" and "46001" give
     * "CarrierA_46001" before URL encoding.
     */
    public static String getOperator() {
        String operator = "";
        try {
            StringBuilder sbNetOperator = new StringBuilder();
            TelephonyManager manager = (TelephonyManager) SdkApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String tmpOperName = manager.getSimOperatorName();
            // 1、获取运营商名称(海外联通)
            if (!TextUtils.isEmpty(tmpOperName)) {
                sbNetOperator.append(tmpOperName);
            } else {
                tmpOperName = manager.getNetworkOperatorName();
                if (!TextUtils.isEmpty(tmpOperName)) {
                    sbNetOperator.append(tmpOperName);
                } else {
                    // With no operator name at all, the empty string is returned and no code is
                    // appended.
                    return operator;
                }
            }
            // 2、拼接操作符(_46003)
            sbNetOperator.append("_");
            String tmpOperId = manager.getSimOperator();
            if (!TextUtils.isEmpty(tmpOperId)) {
                sbNetOperator.append(tmpOperId);
            }
            // Encoded with StringUtils.URLEncoder; an exception anywhere in the method leaves the
            // empty string.
            if (sbNetOperator.length() > 1) {
                // 3、编码httputil.URLEncoder(urlencode)
                operator = StringUtils.URLEncoder(sbNetOperator.toString());
            }
        } catch (Exception ex) {
        }
        return operator;
    }

    /**
     * Maps the active network to an HttpConstant code: Wi-Fi gives NETWORK_WIFI, and mobile
     * subtypes give NETWORK_2G, NETWORK_3G or NETWORK_4G. An absent or unavailable network, a type
     * other than Wi-Fi or mobile, or an unrecognised subtype stays NETWORK_UNKNOW.
     */
    public static int getNetType() {
        int netState = HttpConstant.NETWORK_UNKNOW;
        NetworkInfo info = getActiveNetworkInfo(SdkApplication.getContext());
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netState = HttpConstant.NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 联通的2G
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 移动和联通的2G
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 电信的2G
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netState = HttpConstant.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信的3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信的3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通的3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 联通的3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netState = HttpConstant.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netState = HttpConstant.NETWORK_4G;
                        break;
                    default:
                        // A subtype without its own case is matched by name, ignoring case,
                        // against TD-SCDMA, WCDMA and CDMA2000, which count as 3G; any other name
                        // leaves the state unknown.
                        String subtypeName = info.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                            || subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netState = HttpConstant.NETWORK_3G;
                        }
                        break;
                }
            }

        } else {
            netState = HttpConstant.NETWORK_UNKNOW;
        }
        return netState;
    }

    /**
     * Returns text, unlike getNetType: "WIFI"; for mobile, the TelephonyManager network type
     * number as a string (NETWORK_TYPE_LTE gives "13"); "OTHER" for other connection types; and an
     * empty string with no active network or on an exception.
     */
    public static String getNetworktype() {
        String networkType = "";
        try {
            //1、获取连接管理
            ConnectivityManager connectivityManager = (ConnectivityManager) SdkApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //2、获取网络连接状态
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return networkType;
            }
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager mTelephoneManager = (TelephonyManager) SdkApplication.getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int networkTypeValue = mTelephoneManager.getNetworkType();
                networkType = networkTypeValue + "";
            } else {
                networkType = "OTHER";
            }
        } catch (Exception ex) {

        }
        return networkType;
    }

    // 获取当前活动网络信息
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; getNetType checks for that before reading the info.
        return cm.getActiveNetworkInfo();
    }

    public static String getUtdid(){
        // Returns null unconditionally.
        return null;
    }

    public static String getReqid() {

        // Prefix "s", the current millisecond clock value, then six characters from
        // getRandomString, so ids made in the same millisecond differ only in that suffix.
        return "s" + System.currentTimeMillis() + getRandomString(6);
    }

    public static String getRandomString(int length){
        // 35 characters, digits 1 to 9 and lowercase a to z, with no 0. Each position is drawn
        // independently from a fresh Random, and a length of 0 or less yields an empty string.
        String base = "123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer randomsb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int num = random.nextInt(base.length());
            randomsb.append(base.charAt(num));
        }
        return randomsb.toString();
    }

    public static boolean checkPermission(String permission) {
        // checkCallingOrSelfPermission grants when either an IPC caller or this app itself holds
        // the permission.
        return SdkApplication.getContext().checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static int getTargetSdkVersion(){
        try {
            PackageManager packageManager = SdkApplication.getContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            // Returns the manifest targetSdkVersion, or -1 when the package lookup fails.
            applicationInfo = packageManager.getPackageInfo(SdkApplication.getContext().getPackageName(), 0).applicationInfo;
            return applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
