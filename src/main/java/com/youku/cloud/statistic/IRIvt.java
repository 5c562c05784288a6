/*
 * Builds play-start and play-end tracking events and sends each one as an HTTP GET. A lazily
 * created singleton keeps the Context from the first getInstance call. Each videoPlay or videoEnd
 * call builds a fresh RequestParams, which collects screen, device, OS, app and identifier values
 * when constructed; chained setters then add the values for that event. buildParams checks four
 * required fields and writes every field in a fixed order into a URL-encoded query. That query is
 * appended to the endpoint, and sendEvent hands the URL to CommonHttpClient. Optional fields go
 * into the query only when they are non-null.
 */
package com.youku.cloud.statistic;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.youku.cloud.utils.CommonHttpClient;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.SessionUnitil;

import java.net.URLEncoder;

public class IRIvt {

    private static final String TAG = IRIvt.class.getSimpleName();
    /**
     * Comes from the first getInstance call; the contexts passed on later calls are ignored.
     */
    private Context context;
    private static IRIvt instance;

    // 域名
    private static final String IRIVT_DOMAIN = "https://irs01.com/hvt";
    private static final String IRIVT_UA = "YOUR_IRIVT_UA";
    private static final String END = "end";
    private static final String START = "start";

    private IRIvt(Context context) {
        this.context = context;
    }

    public static IRIvt getInstance(Context context) {

        if (instance == null) {
            synchronized (IRIvt.class) {
                // Checked again while holding the lock, so threads racing on first use construct
                // only one instance.
                if (instance == null) {
                    instance = new IRIvt(context);
                }
            }
        }

        return instance;
    }

    public void videoPlay(String videoId, String playEvent_session,
                          long videoLength) {
        RequestParams requestParams = new RequestParams(context, playEvent_session);
        // A start event sends progress and spend as 0. ts stays null because setType fills it only
        // for END, so it is left out of the query.
        requestParams.setProgress(0).setSpend(0).setVideoLen(videoLength).setVid(videoId).setType(START);
        Logger.d(TAG, "start requestParams：" + requestParams.toString());
        // The URL is the endpoint, then "?", then the encoded query, with no path or fragment
        // added.
        String url = IRIVT_DOMAIN + "?" + buildParams(requestParams);

        sendEvent(url);
    }

    public void videoEnd(String videoId, String playEvent_session,
                         long videoLength, long spendms) {

        RequestParams requestParams = new RequestParams(context, playEvent_session);

        // progress and spend both take spendms. For spendms 90000 and videoLength 120000 this
        // gives progress=90000, spend=90000, len=120000, type=end and a ts timestamp.
        requestParams.setProgress(spendms).setSpend(spendms).setVideoLen(videoLength).setVid(videoId).setType(END);

        Logger.d(TAG, "end requestParams：" + requestParams.toString());
        String url = IRIVT_DOMAIN + "?" + buildParams(requestParams);
        sendEvent(url);
    }

    /**
     * The URL goes to the shared client, and no result is read back here.
     */
    private void sendEvent(String url) {
        // Send the GET request
        CommonHttpClient.getInstance().get(url);
    }

    private String buildParams(RequestParams requestParams) {

        // type, v_id, spend and len are required: if any is null, a NullPointerException with a
        // message is thrown before any text is built.
        if (requestParams.type == null) {
            throw new NullPointerException("type 为空！");
        }

        if (requestParams.v_id == null) {
            throw new NullPointerException("v_id 为空！");
        }
        if (requestParams.spend == null) {
            throw new NullPointerException("spend 为空！");
        }
        if (requestParams.len == null) {
            throw new NullPointerException("len 为空！");
        }

        // The first eight keys are always written. os, _UA, _t and _z depend on their non-null
        // defaults, because encoding a null value would throw. A start request begins like
        // "os=0&_UA=…&type=start&_t=i&_z=m&v_id=abc&spend=0&len=120000".
        StringBuilder strParams = new StringBuilder();
        strParams.append("os=").append(urlEncodeString(requestParams.os));
        strParams.append("&_UA=").append(urlEncodeString(requestParams._UA));
        strParams.append("&type=").append(urlEncodeString(requestParams.type));
        strParams.append("&_t=").append(urlEncodeString(requestParams._t));
        strParams.append("&_z=").append(urlEncodeString(requestParams._z));
        strParams.append("&v_id=").append(urlEncodeString(requestParams.v_id));
        strParams.append("&spend=").append(urlEncodeString(requestParams.spend));
        strParams.append("&len=").append(urlEncodeString(requestParams.len));

        // Each optional key below is appended only when its value is non-null, in this fixed order
        // after the required keys.
        if (requestParams.av != null) {
            strParams.append("&av=").append(urlEncodeString(requestParams.av));
        }

        if (requestParams.progress != null) {
            strParams.append("&progress=").append(urlEncodeString(requestParams.progress));
        }

        if (requestParams.upid != null) {
            strParams.append("&upid=").append(urlEncodeString(requestParams.upid));
        }

        if (requestParams.sr != null) {
            strParams.append("&sr=").append(urlEncodeString(requestParams.sr));
        }

        if (requestParams.device_name != null) {
            strParams.append("&device_name=").append(urlEncodeString(requestParams.device_name));
        }

        if (requestParams.ts != null) {
            strParams.append("&ts=").append(urlEncodeString(requestParams.ts));
        }

        if (requestParams.p_media_type != null) {
            strParams.append("&p_media_type=").append(urlEncodeString(requestParams.p_media_type));
        }

        if (requestParams.p_device_type != null) {
            strParams.append("&p_device_type=").append(urlEncodeString(requestParams.p_device_type));
        }

        if (requestParams.os_version != null) {
            strParams.append("&os_version=").append(urlEncodeString(requestParams.os_version));
        }

        if (requestParams.app_version != null) {
            strParams.append("&app_version=").append(urlEncodeString(requestParams.app_version));
        }

        if (requestParams.imei != null) {
            strParams.append("&imei=").append(urlEncodeString(requestParams.imei));
        }

        if (requestParams.androidid != null) {
            strParams.append("&androidid=").append(urlEncodeString(requestParams.androidid));
        }

        if (requestParams.androidid1 != null) {
            strParams.append("&androidid1=").append(urlEncodeString(requestParams.androidid1));
        }

        if (requestParams.mac != null) {
            strParams.append("&mac=").append(urlEncodeString(requestParams.mac));
        }

        if (requestParams.mac1 != null) {
            strParams.append("&mac1=").append(urlEncodeString(requestParams.mac1));
        }

        if (requestParams.aaid != null) {
            strParams.append("&aaid=").append(urlEncodeString(requestParams.aaid));
        }

        if (requestParams.app_name != null) {
            strParams.append("&app_name=").append(urlEncodeString(requestParams.app_name));
        }

        if (requestParams.app_code != null) {
            strParams.append("&app_code=").append(urlEncodeString(requestParams.app_code));
        }

        if (requestParams.useragent != null) {
            strParams.append("&useragent=").append(urlEncodeString(requestParams.useragent));
        }

        return strParams.toString();
    }

    private static String urlEncodeString(String value) {
        // The single-argument URLEncoder.encode uses form encoding, so spaces become "+" and
        // reserved characters become percent escapes.
        return URLEncoder.encode(value);
    }

    /**
     * Holds one event's query values as strings. Device data is captured in the constructor, and
     * the event values are set through chained setters that each return this.
     */
    public static class RequestParams {

        /**
         * Fixed defaults that every request carries unless they are changed.
         */
        private String os = "0";
        private String _UA = IRIVT_UA;
        private String type = null;
        private String _t = "i";
        private String _z = "m";
        private String v_id = null;
        private String spend = null;
        private String len = null;
        private String av = "1.0";
        private String progress;
        /**
         * Read from the static session field when the object is created, so a later change to that
         * session does not affect this request.
         */
        private String upid = SessionUnitil.playEvent_session;
        private String sr;
        private String device_name;
        /**
         * Filled only by setType(END), so it stays null for start events.
         */
        private String ts = null;
        private String p_media_type;
        private String p_device_type;
        private String os_version;
        private String app_version;
        private String imei;
        private String androidid;
        private String androidid1;
        private String mac;
        private String mac1;
        private String aaid;
        private String app_name;
        private String app_code;
        private String useragent;

        public RequestParams(Context context, String playEvent_session) {

            // Device data is gathered once, when the object is constructed, and is not refreshed
            // for the life of the object.
            sr = getScreenSize(context);
            device_name = Build.MANUFACTURER + " " + Build.MODEL;
            p_media_type = getMediaType();
            p_device_type = DeviceInfo.getBT();
            os_version = DeviceInfo.getOSVersion();
            app_version = DeviceInfo.getAppVersionName();
            imei = DeviceInfo.getIMEI();
            androidid = DeviceInfo.getAndroidId();
            mac1 = DeviceInfo.getMac();
            // mac is mac1 with the colons removed, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF";
            // a null mac1 leaves both fields null.
            mac = mac1 == null ? null : mac1.replace(":", "");
            aaid = DeviceInfo.getUUID();

            // 暂无
            app_name = "";
            // Concatenating with "" turns the numeric version code into text, so version code 42
            // becomes "42".
            app_code = "" + DeviceInfo.getAppVersionCode();
            useragent = SdkApplication.YOUKU_USER_AGENT;

        }

        private String getScreenSize(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Formatted as width "x" height, for example "1080x1920", from the default display.
            return windowManager.getDefaultDisplay().getWidth() + "x" + windowManager.getDefaultDisplay().getHeight();
        }

        private String getMediaType() {
            return "youku";
        }

        public RequestParams setType(String type) {
            this.type = type;
            // Setting the END type also stamps ts with the current time; any other type leaves ts
            // as it was.
            if (END.equals(this.type)) {
                this.ts = System.currentTimeMillis() + "";
            }
            return this;
        }

        public RequestParams setVid(String vid) {
            this.v_id = vid;
            return this;
        }

        public RequestParams setSpend(long spendms) {
            // Numbers are stored as decimal strings so that buildParams can encode every field the
            // same way.
            this.spend = spendms + "";
            return this;
        }

        public RequestParams setVideoLen(long videoLength) {
            this.len = videoLength + "";
            return this;
        }

        public RequestParams setProgress(long progress) {
            this.progress = progress + "";
            return this;
        }

        @Override
        public String toString() {
            // Lists every field, including nulls, for the debug log only; the request itself uses
            // buildParams.
            return "os:" + os + "," + "_UA:" + _UA + "," + "type:" + type + "," + "_t:" + _t + "," + "_z"
                    + _z + "," + "v_id:" + v_id + "," + "spend:" + spend + "," + "len:" + len + "," + "av:" + av
                    + "," + "progress:" + progress + "," + "upid:" + upid + "," + "sr:" + sr + "," + "device_name:" + device_name + "," + "ts:" + ts + ","
                    + "p_media_type:" + p_media_type + "," + "p_device_type:" + p_device_type + "," + "os_version:" + os_version + "," + "app_version:" + app_version + ","
                    + "imei:" + imei + "," + "androidid:" + androidid + "," + "androidid1:" + androidid1 + "," + "mac:" + mac + "," + "mac1:" + mac1 + ","
                    + "aaid:" + aaid + "," + "app_name:" + app_name + "," + "app_code:" + app_code + "," + "useragent:" + useragent;
        }
    }
}
