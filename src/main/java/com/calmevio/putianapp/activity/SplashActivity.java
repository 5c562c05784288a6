/*
 * Shows a splash image for two seconds, asks for runtime permissions, restores the saved user and
 * then routes to the guide pager, MainActivity or Home. Once the batch permission request emits,
 * startSplash loads the stored user, wires a tap handler on the splash image and posts a delayed
 * MSG_NEXT_PAGE to the handler. The tap and the delayed message share the App static flags. A tap
 * sets App.splashClicked, so the later message no longer navigates. A separate READ_PHONE_STATE
 * request fills App.deviceId, and onDestroy fills it from a stored timestamp if it is still empty.
 */
package com.calmevio.putianapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.model.urlBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;

public class SplashActivity extends BaseActivity
{
    /**
     * The what code of the delayed message posted by startSplash. onDestroy removes pending
     * messages with this code so that no navigation fires after the activity is gone.
     */
    private static final int MSG_NEXT_PAGE = 0;
    /**
     * 2 * 1000 = 2000 ms, the time the splash image stays up before the handler moves on, unless
     * the user taps first.
     */
    private static final long SPLASH_DELAY_MS =2 * 1000;
    private TitleBar titleBar;
    private ImageView splashBg;
    /**
     * Ad JSON read from local storage in initView. On a tap it is parsed into AdBO, and its
     * adInfo, when present, is forwarded as the "adBo" extra.
     */
    private String adJson;
    /**
     * Held in a field so that onDestroy can detach it from the view and recycle it.
     */
    private Bitmap splashBitmap1;
    /**
     * Screen size filled in initView and used as the target width and height for decoding the
     * splash bitmap, so it must be set before startSplash runs.
     */
    private DisplayMetrics metrics;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread
     * creating the activity, the main thread. handleMessage therefore runs there and may start
     * activities.
     */
    private  Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_NEXT_PAGE:
                    // Skips navigation when the splash image was tapped, because the tap listener
                    // has already started the next screen.
                    if(!App.splashClicked)
                    {

                        // A guideState of 0, read from storage in initView, sends the user to the
                        // guide pager. Any other value goes straight to MainActivity or Home,
                        // chosen by App.isGuideEnabled.
                        if (App.guideState == 0)
                        {
                            Intent intent = new Intent(SplashActivity.this, ViewPagerGuideActivity.class);
                            UiUtils.startAndFinish(SplashActivity.this, intent);
                        } else {
                            Intent intent;
                            if (App.isGuideEnabled){
                                intent = new Intent(SplashActivity.this, MainActivity.class);

                            }else {
                                intent = new Intent(SplashActivity.this, Home.class);
                            }
                            UiUtils.startAndFinish(SplashActivity.this, intent);
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_splash);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // App statics outlive this activity, so both flags are reset on each launch. A leftover
        // true in splashClicked would otherwise suppress the delayed navigation.
        App.splashClicked=false;
        App.splashTargetClosed=false;
        // Guide state and ad JSON are loaded before the permission callback reaches startSplash,
        // because both the handler and the tap listener read them.
        App.guideState=TencentTokenStore.getGuideState(SplashActivity.this);
        adJson=TencentTokenStore.getAdJson(SplashActivity.this);
        splashBg=(ImageView)findViewById(R.id.splash_bg_layout);
        // RxPermissions emits a single Boolean for the whole batch. startSplash runs whether it is
        // true or false, so the splash continues even when permissions are refused.
        new RxPermissions(this)
                .request(
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe(new EmptyObserver()
                {

                    @Override
                    public void onNext(@NonNull Object o)
                    {
                        handlePermissionResult((Boolean) o);

                    }

                    public void handlePermissionResult(@NonNull Boolean result)
                    {
                        if (result)
                        {
                            startSplash();
                        } else
                        {
                            startSplash();
                        }
                    }
                });
        // Separate request for phone state. Only a grant calls readDeviceToken; otherwise
        // App.deviceId is left for onDestroy to fill.
        new RxPermissions(this)
                .request(
                        Manifest.permission.READ_PHONE_STATE
                )
                .subscribe(new EmptyObserver()
                {

                    @Override
                    public void onNext(@NonNull Object o)
                    {
                      handlePermissionResult((Boolean) o);

                    }

                    public void handlePermissionResult(@NonNull Boolean result)
                    {
                        if (result)
                        {
                            readDeviceToken();
                        }
                    }

                });
    }

    private void startSplash()
    {
        // Restores the saved user. When isRemember is set, the stored name and password are sent
        // by autoLogin. Otherwise the user is replaced by a blank UserBO, which is saved back with
        // the flag false.
        App.currentUser = TencentTokenStore.getUser(getApplicationContext());
        if (App.currentUser.isRemember())
        {
            autoLogin();
        }else 	{
          App.currentUser=new UserBO();
            TencentTokenStore.saveUser(this,App.currentUser,false);
        }
        splashBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.splashClicked=true;
                // For a tap, JSON that parses to null or has no adInfo falls back to the same
                // routing as the delayed message. With adInfo, the guide pager is skipped whatever
                // guideState is, and the chosen main screen receives adInfo as "adBo".
                AdBO adBO= ApiHelper.fromJson(adJson,AdBO.class);
                if (adBO == null|| adBO.adInfo == null){
                    if (App.guideState == 0){
                        Intent intent=new Intent(SplashActivity.this,ViewPagerGuideActivity.class);
                        UiUtils.startAndFinish(SplashActivity.this,intent);

                    } else {
                        Intent intent;//判断是否启用新导航
                        if (App.isGuideEnabled){

                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }else {
                            intent = new Intent(SplashActivity.this, Home.class);
                        }
                        UiUtils.startAndFinish(SplashActivity.this,intent);
                    }
                }else {
                    Intent intent;//判断是否启用新导航
                    if (App.isGuideEnabled){
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }else {
                        intent = new Intent(SplashActivity.this, Home.class);
                    }
                    intent.putExtra("adBo",adBO.adInfo);
                    UiUtils.startAndFinish(SplashActivity.this,intent);;
                }
            }
        });
        // Both an empty stored path and a decode that returns null fall back to the begin1
        // drawable as background.
        String adImagePath = TencentTokenStore.getSplashImagePath(SplashActivity.this);

        if (!TextUtils.isEmpty(adImagePath)) {
            // 按屏幕尺寸解码启动页图片
            splashBitmap1 = ImageUtil2.decodeSampledBitmap(adImagePath, metrics.widthPixels, metrics.heightPixels);
            if (splashBitmap1 != null){
                splashBg.setImageBitmap(splashBitmap1);
            } else {
                // 图片加载失败，使用默认启动页
                splashBg.setBackgroundResource(R.drawable.begin1);
            }
        } else {
            // 未设置启动页图片，使用默认启动页
            splashBg.setBackgroundResource(R.drawable.begin1);
        }

        // Posted after the tap listener is wired, so either path can lead on. 2000 ms later,
        // handleMessage routes unless a tap came first.
        Message msg=new Message();
        msg.what=MSG_NEXT_PAGE;
        handler.sendMessageDelayed(msg,SPLASH_DELAY_MS);
    }
    /**
     *  获取设备标识
     */
    private void readDeviceToken() {
        try {
            // Uses the device id first and falls back to the subscriber id when it is empty. Any
            // exception, for example from a refused permission, is printed and ends the lookup.
            TelephonyManager temp = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            App.deviceId = temp.getDeviceId();
            if (TextUtils.isEmpty(App.deviceId)) {
                App.deviceId = temp.getSubscriberId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestServerUrl(){
        // Starts from the primary base URL, and the response then switches ApiClient.baseUrl. A
        // result of 2 picks the numeric host. A result of 1, any other result, a resultId other
        // than 1, or a request failure picks the backup host.
        ApiClient.baseUrl = "http://primary-host.example/App";
        String key = RequestEncoder.encode(ServiceInterface.getURL, null);
        AsyncHttpResponseHandler mCommonHandler = new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String resp){
                super.onSuccess(resp);

                // Only non-empty responses are decoded. A null ResultBO leaves baseUrl at the
                // primary value set above.
                if (!TextUtils.isEmpty(resp))
                    resp = RequestEncoder.decode(resp);

                if (resp != null) {
                    ResultBO result = ApiHelper.fromJson(resp, ResultBO.class);

                    if(result!=null) {
                        if(result.getResultId() == 1) {
                            urlBO  ub = ApiHelper.fromJson(result.getResultData(), urlBO.class);
                            if (ub.getResult() == 2) {
                                ApiClient.baseUrl = "http://203.0.113.10:7070/App";
                            } else if (ub.getResult() == 1) {
                                ApiClient.baseUrl = "http://backup-host.example:7070/App";
                            } else {
                                ApiClient.baseUrl = "http://backup-host.example:7070/App";
                            }
                        }else {
                            ApiClient.baseUrl = "http://backup-host.example:7070/App";
                        }
                    }
                }
            }

            //请求失败时使用默认地址
            @Override
            public void onFailure(Throwable error,String resp) {
                super.onFailure(error, resp);
                ApiClient.baseUrl = "http://backup-host.example:7070/App";
            }
        };

        ApiClient.postAsyncWithHostSwitch(key, ServiceInterface.getURL, mCommonHandler);
    }

    private boolean isNotLoggedIn()
    {
        // A null user and a user id of zero or less both count as not logged in.
        return App.currentUser == null || App.currentUser.getUserId() <= 0;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending navigation message so it cannot start a screen after this activity is
        // destroyed.
        handler.removeMessages(MSG_NEXT_PAGE);
        // 回收启动页 Bitmap
        if (splashBitmap1 != null && !splashBitmap1.isRecycled()) {
            // The view is cleared before recycle so the ImageView no longer holds the recycled
            // bitmap.
            splashBg.setImageBitmap(null);
            splashBitmap1.recycle();
            splashBitmap1 = null;
        }
        try {
            // Last chance to set App.deviceId. It repeats the telephony lookup; if that is still
            // empty, it uses a stored id. When no id is stored yet, the current time in
            // milliseconds is saved first as that id, so later launches reuse the same value.
            if(TextUtils.isEmpty(App.deviceId)){
                try {
                    // 获取手机状态
                    TelephonyManager temp = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    App.deviceId = temp.getDeviceId();
                    if (TextUtils.isEmpty(App.deviceId)) {
                        App.deviceId = temp.getSubscriberId();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(TextUtils.isEmpty(App.deviceId)) {
                    if (TextUtils.isEmpty(TencentTokenStore.getDeviceId(SplashActivity.this)))
                        TencentTokenStore.saveDeviceId(SplashActivity.this, ""+System.currentTimeMillis());
                    App.deviceId = TencentTokenStore.getDeviceId(SplashActivity.this);
                }
            }
        } catch (Exception e){e.printStackTrace();}
        super.onDestroy();
    }

    /**
     *      自动登录
     */
    private void autoLogin(){
        // Sends the stored user name and password, encoded by RequestEncoder for doUserLogin. A
        // non-empty response is decoded and parsed into a ResultBO.
        HashMap<String,Object> params = new HashMap<>();
        params.put("userName", TencentTokenStore.getUserName(SplashActivity.this));
        params.put("passWord", TencentTokenStore.getPassword(SplashActivity.this));
        String key = RequestEncoder.encode(ServiceInterface.doUserLogin, params);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String resp){
                super.onSuccess(resp);
                if (!TextUtils.isEmpty(resp))
                resp = RequestEncoder.decode(resp);

                ResultBO result = ApiHelper.fromJson(resp, ResultBO.class);
            }
        };
        ApiClient.postAsync(key, ServiceInterface.doUserLogin, asyncHttpResponseHandler);
    }

    private void initTitleBar() {
        // Needs setContentView to have run first, otherwise the titlebar lookup finds nothing.
        titleBar = (TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle("欢迎登录",this);
    }
}
