/*
 * Keeps one lazily created instance; exitApp closes the activities ActivityRegistry holds before
 * it kills the current process, so none stays open.
 */
package com.caltezo.base;

import com.calmevio.putianapp.util.ActivityRegistry;

/**
 * 应用退出：关闭所有打开的页面（ActivityRegistry 中登记的），然后结束进程。
 */
public class AppManager {
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void exitApp() {
        ActivityRegistry.getInstance().exitApp(null);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
