/*
 * Activity base that registers itself as the app's HTTP result listener under its hash code and
 * collects RxJava subscriptions so they can be disposed together. On a session-expired error it
 * clears the user cache and returns to MainActivity.
 */
package com.calmevio.putianapp.basenew;

import android.os.Bundle;

import com.caltezo.http.HttpErrorHandler;
import com.caltezo.http.HttpManager;
import com.caltezo.http.HttpResult;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.ui.MainActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseRxActivity  extends BaseActivity implements HttpManager.ResultListener {

    private int hashId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the listener is in place before the parent's
        // creation steps run; onDestroy removes it again.
        this.hashId = this.hashCode();
        App.addRequestCallback(this, hashId);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.removeRequestCallback(this);
    }

    private CompositeDisposable disposables;

    /**
     * The composite is built lazily on the first add; clearDisposables disposes everything added
     * so far.
     */
    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }


    public void clearDisposables() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onResult(HttpResult response) {
        // -10086: 登录状态失效，清除用户信息并回到首页
        if (HttpErrorHandler.getCode(response.getError()) == -10086) {
            showToast(HttpErrorHandler.getMessage(response.getError()));
            userCache.clear();
            App.pendingMainTab = 0;
            App.sessionExpired = 1;
            launchPage(MainActivity.class);
        }
    }
}
