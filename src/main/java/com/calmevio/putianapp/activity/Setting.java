/*
 * Runs the settings screen: the push switch, login and logout, cache size and clearing, update
 * check, and links to the feedback, help, policy, notification and complaint screens. initView
 * binds every row to the single onClick dispatcher. It also requests storage permission, then
 * shows the cache size. Login state is read from App.currentUser each time it is needed, and
 * onStart refreshes the login label from it. Each update check runs on its own UpdateCheckThread
 * with a prepared Looper, so its dialog can be shown off the main thread. The thread registers
 * that Looper in updateLoopers, and onDestroy quits every registered one so the threads can
 * finish.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discover.ComplainAndSuggestActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.VersionBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.CacheCleaner;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.SlipButton;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.ToastUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.UpdateService;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.TitleBar;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Setting extends BaseActivity implements View.OnClickListener {

    public static final ResultBO NO_RESULT = null;

    private TitleBar titleBar;
    /**
     * Holds the Looper of each update thread. Access is synchronized on the list itself, because
     * threads add to it while onDestroy iterates over it.
     */
    private final List<Looper> updateLoopers = new ArrayList<Looper>();

    /**
     * 检查更新
     */
    private RelativeLayout updateLayout;
    /**
     * 消息通知
     */
    private RelativeLayout notificationLayout;
    /**
     * 清除缓存
     */
    private RelativeLayout cacheLayout;
    private TextView cacheText;
    /**
     * 意见反馈
     */
    private RelativeLayout suggestLayout;
    /**
     * 新手帮助
     */
    private RelativeLayout helpLayout;
    /**
     * 隐私政策
     */
    private RelativeLayout policyLayout;
    /**
     * 互动
     */
    private RelativeLayout hudongLayout;

    /**
     * 版本
     */
    private TextView versionText;
    private TextView loginText;

    /**
     * 是否进入过新手帮助页面，只有进过新手帮助页面，连续点击版本号才弹出提示
     */
    private boolean helpVisited;

    /**
     * The three most recent version-label tap times, in uptime milliseconds, oldest first; all
     * start at zero.
     */
    private long[] clickTimes = new long[3];
    private boolean secretUnlocked = false;

    /**
     * 是否允许推送
     */
    private SlipButton pushSwitch; //推送开关

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackButton(this);
        titleBar.setTitle("设置", this);

        pushSwitch = (SlipButton) findViewById(R.id.public_btn);
        // The switch starts from the stored push preference.
        boolean enabled = TencentTokenStore.isPushEnabled(this);
        if (enabled) {
            pushSwitch.setCheck(true);
        } else {
            pushSwitch.setCheck(false);
        }

        pushSwitch.setOnCheckChangeListener(new SlipButton.SlipButtonListener() {
            @Override
            public void onCheckChanged(boolean checkState) {
                // Both branches store the new state and copy it into App.networkReady.
                if (checkState) {
                    TencentTokenStore.setPushEnabled(Setting.this, checkState);
                    App.networkReady = true;
                } else {
                    TencentTokenStore.setPushEnabled(Setting.this, checkState);
                    App.networkReady = false;
                }
            }
        });

        loginText = (TextView) findViewById(R.id.tv_login);

        updateLayout = (RelativeLayout) findViewById(R.id.layout_update);
        notificationLayout = (RelativeLayout) findViewById(R.id.layout_notification);
        cacheLayout = (RelativeLayout) findViewById(R.id.layout_cache);
        cacheText = (TextView) findViewById(R.id.cache_tv);
        suggestLayout = (RelativeLayout) findViewById(R.id.layout_suggest);
        helpLayout = (RelativeLayout) findViewById(R.id.layout_help);
        policyLayout = (RelativeLayout) findViewById(R.id.layout_policy);
        hudongLayout = (RelativeLayout) findViewById(R.id.layout_hudong);

        versionText = (TextView) findViewById(R.id.version_tv);
        versionText.setText("V" + App.versionName);

        loginText.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);
        hudongLayout.setOnClickListener(this);
        versionText.setOnClickListener(this);

        //申请存储权限
        new RxPermissions(this)
                .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // RxPermissions emits a single Boolean for the two permissions together.
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(@NonNull Boolean granted) {
                        // The cache size is shown only when permission is granted. If computing it
                        // throws, the stack trace is printed and the label stays as it is.
                        if (granted) {
                            try {
                                cacheText.setText(CacheCleaner.getTotalCacheSize(Setting.this)); // 设置缓存大小
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(getString(com.calmevio.putianapp.R.string.permission_err, "文件读取"));
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // The switch's bitmaps are recycled to free their memory, and the fields are nulled so
        // nothing draws a recycled bitmap.
        if (pushSwitch != null) {
            if (pushSwitch.openBitmap != null) {
                pushSwitch.openBitmap.recycle();
                pushSwitch.openBitmap = null;
            }
            if (pushSwitch.closeBitmap != null) {
                pushSwitch.closeBitmap.recycle();
                pushSwitch.closeBitmap = null;
            }
        }
        pushSwitch = null;
        // Quitting each registered Looper lets the matching update thread return from
        // Looper.loop() and end.
        synchronized (updateLoopers) {
            for (Looper looper : updateLoopers) {
                looper.quit();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, so the label is correct after returning from
        // Login or from another screen.
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            loginText.setText("退出登录");
        } else {
            loginText.setText("点击登录");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                Toast.makeText(this, "正在检测...", Toast.LENGTH_SHORT).show();
                // Each tap starts a new thread, keeping the network call off the main thread.
                // Repeated taps start several checks.
                new UpdateCheckThread().start();
                break;
            case R.id.layout_notification:
                // Signed-in users go to notifications; everyone else goes to Login.
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(this, new Intent(this, Notification.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.layout_cache:
                new RxPermissions(this)
                        .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(@NonNull Object o) {
                                onPermissionResult((Boolean) o);
                            }

                            public void onPermissionResult(@NonNull Boolean granted) {
                                if (granted) {
                                    try {
                                        // With external storage mounted, clearAll also clears the
                                        // app directory under it (external storage path plus
                                        // App.storageDir). Otherwise only the internal and
                                        // external caches are cleared. The size label is read
                                        // again afterwards.
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            CacheCleaner.clearAll(Setting.this, new String[]{Environment.getExternalStorageDirectory()
                                                    + App.storageDir});
                                        } else {
                                            CacheCleaner.clearInternalAndExternal(Setting.this);
                                        }
                                        cacheText.setText(CacheCleaner.getTotalCacheSize(Setting.this)); // 设置缓存大小
                                        UiUtils.showMessage(Setting.this, "清除缓存成功");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastUtils.showToast(getString(com.calmevio.putianapp.R.string.permission_err, "文件读取"));
                                }
                            }
                        });
                break;
            case R.id.layout_suggest:
                UiUtils.startIntent(this, new Intent(this, Feedback.class));
                break;
            case R.id.layout_help:
                // Setting this flag enables the version-label tap toast below for the rest of this
                // screen's life.
                helpVisited = true;
                UiUtils.startIntent(this, new Intent(this, HelpTheNovice.class));
                break;
            case R.id.layout_policy:
                UiUtils.startIntent(this, new Intent(this, PrivacyPolicy.class));
                break;
            case R.id.layout_hudong:
                if (hasLoggedInUser()) {
                    // The shared selected-photo list is emptied before the complaint screen opens.
                    if (SelectedPhotos.paths != null) {
                        SelectedPhotos.paths.clear();
                    }
                    UiUtils.startIntent(this, new Intent(this, ComplainAndSuggestActivity.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.version_tv:
                // Shifts the tap times left and appends the current one, so index 0 holds the
                // third-latest tap. Example: taps at 1000, 1200 and 1400 ms give [1000, 1200,
                // 1400], and 1000 >= 1400 - 500 = 900, so the toast shows.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {
                    if (helpVisited) {
                        showToast(Setting.this, "@author: dev ");
                    }
                }

                break;
            case R.id.tv_login:
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    // Logout clears the "UserBO" preferences with commit, which writes
                    // synchronously. It then closes the screen and clears App.currentUser.
                    SharedPreferences.Editor mySharedPreferences = Setting.this.getSharedPreferences("UserBO", Setting.this.MODE_PRIVATE).edit();
                    mySharedPreferences.clear();
                    mySharedPreferences.commit();
                    UiUtils.showMessage(this, "注销成功");
                    UiUtils.closeActivity(this);
                    App.currentUser = null;
                    // 退出登陆
                } else {
                    //登陆
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
        }
    }

    /**
     * Routes the untyped LoadingTask hooks to typed ones: onResult(Object) casts to ResultBO, and
     * doInBackground delegates to runTask. Here runTask returns null and onResult(ResultBO) does
     * nothing.
     */
    private class ResultTask extends LoadingTask {
        public ResultTask(Context context, int title, int message) {
            super(context, title, message);
        }

        @Override
        public void onResult(Object o) {
            onResult((ResultBO) o);
        }

        @Override
        protected ResultBO doInBackground(Object... params) {
            return runTask(params);
        }

        protected ResultBO runTask(Object... params) {
            return null;
        }

        public void onResult(ResultBO result) {
        }
    }

    /**
     * 检查更新
     */
    private class UpdateCheckThread extends Thread {

        private ConfirmDialog updateDialog;
        private int versionCode;

        /**
         * The Looper is registered under the list lock before the network call, so onDestroy can
         * quit it even if the screen closes while the request is running.
         */
        public void run() {
            super.run();
            // A Looper is prepared so the thread can show the dialog. Looper.loop()
            // then blocks until onDestroy quits it.
            Looper.prepare();
            synchronized (updateLoopers) {
                updateLoopers.add(Looper.myLooper());
            }

            try {
                // The installed versionCode is compared with the server's code below; an unknown
                // package skips the check.
                versionCode = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode;
                HashMap<String, Object> map = new HashMap<String, Object>();
                String params = RequestEncoder.encode(ServiceInterface.checkLatestVersion, map);
                // A blocking request, acceptable here because this runs on a background thread. A
                // null result, or null version data, shows nothing.
                ResultBO result = ApiHelper.fromJson(ApiClient.postSync(params, ServiceInterface.checkLatestVersion), ResultBO.class);

                if (result != null) {
                    VersionBO versionVO = ApiHelper.fromJson(result.getResultData(), VersionBO.class);
                    if (versionVO != null) {
                        String content = "最新版本" + versionVO.name + "是否更新？";

                        // The dialog is offered only when the server's code is strictly greater.
                        // For example, server 12 against installed 11 offers it, while 11 against
                        // 11 reports the app is up to date.
                        if (versionVO.code > versionCode) {
                            // The dialog is built on this thread's Looper. Confirm starts
                            // UpdateService; both buttons dismiss the dialog.
                            updateDialog = new ConfirmDialog(
                                    Setting.this, content, versionVO.desc, "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent updateIntent = new Intent(Setting.this, UpdateService.class);
                                    startService(updateIntent);
                                    updateDialog.dismiss();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                }
                            });
                            // The reply may come after the screen is gone, when its window can't be shown.
                            if (!isDestroyed()) {
                                updateDialog.show();
                            }
                        } else {
                            // Shown from the main thread: the app's shared toast keeps the looper it was made on,
                            // and this thread's looper is quit when the screen closes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showMessage(Setting.this, "目前版本已经是最新版本");
                                }
                            });
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Blocks for the rest of the thread's life, even when no dialog was shown, until
            // onDestroy quits this Looper.
            Looper.loop();
        }
    }


    /**
     * 是否已登录
     */
    public boolean hasLoggedInUser() {
        // Signed in means currentUser is set and its userId is positive; onStart, the notification
        // row and the login label repeat this same test.
        return (App.currentUser != null && App.currentUser.getUserId() > 0) ? true : false;
    }

    private Toast toast = null;

    /**
     * One Toast is kept and reused, with its text and duration replaced on later calls.
     */
    public void showToast(Context context, String cantent) {
        if (toast == null) {
            toast = Toast.makeText(context, cantent, Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(cantent);
        }
        toast.show();
    }
}
