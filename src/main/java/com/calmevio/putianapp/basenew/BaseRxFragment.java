/*
 * Fragment counterpart of BaseRxActivity. After BaseFragment's onCreate it registers as the HTTP
 * result listener under its hash code, which is also the key BaseFragment.onDestroy uses to cancel
 * requests. It also gathers RxJava subscriptions for disposal in one call.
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

public abstract class BaseRxFragment extends BaseFragment implements HttpManager.ResultListener  {

    private int hashId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hashId = this.hashCode();
        App.addRequestCallback(this, hashId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.removeRequestCallback(this);
    }

    private CompositeDisposable disposables;

    /**
     * The composite is created on first use; clearDisposables disposes every subscription added so
     * far.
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
            sessionManager.clear();
            App.pendingMainTab = 0;
            App.sessionExpired = 1;
            startActivity(MainActivity.class);
        }
    }

}
