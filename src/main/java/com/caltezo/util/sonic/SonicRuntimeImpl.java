package com.caltezo.util.sonic;

import android.app.Application;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * The app's Sonic runtime: the engine works in the application's context.
 */
public class SonicRuntimeImpl extends SonicRuntime {

    /**
     * Only hands the application to SonicRuntime; nothing is overridden here.
     */
    public SonicRuntimeImpl(Application application) {
        super(application);
    }
}
