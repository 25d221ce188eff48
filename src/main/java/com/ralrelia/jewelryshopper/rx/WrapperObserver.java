package com.ralrelia.jewelryshopper.rx;

import com.ralrelia.jewelryshopper.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer with every callback already implemented, so a caller overrides only what it needs.
 * An error that is not overridden is only logged.
 */
public abstract class WrapperObserver<T> implements Observer<T> {
    private static final String TAG = "WrapperObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T value) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(TAG, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
