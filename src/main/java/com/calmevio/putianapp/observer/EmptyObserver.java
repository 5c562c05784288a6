/*
 * RxJava Observer base with empty onSubscribe, onError and onComplete, so subclasses must write
 * onNext; errors are ignored unless onError is overridden.
 */
package com.calmevio.putianapp.observer;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Observer的简单实现，各回调默认不做处理
 */
public abstract class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
