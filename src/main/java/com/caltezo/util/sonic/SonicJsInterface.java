package com.caltezo.util.sonic;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "sonic" object pages can call: getPerformance() gives the times the browser was opened
 * (clickTime) and the page load started (loadUrlTime), in milliseconds, as JSON.
 */
public class SonicJsInterface {

    private final SonicSessionClientImpl sessionClient;
    private final Intent intent;

    public SonicJsInterface(SonicSessionClientImpl sessionClient, Intent intent) {
        this.sessionClient = sessionClient;
        this.intent = intent;
    }

    /**
     * JavaScript calls this on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public String getPerformance() {
        JSONObject result = new JSONObject();
        try {
            // Each time is -1 when its extra is absent.
            result.put("clickTime", intent.getLongExtra("clickTime", -1));
            result.put("loadUrlTime", intent.getLongExtra("loadUrlTime", -1));
            // true whenever a session client was passed in.
            result.put("sonicMode", sessionClient != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
