package com.ralrelia.jewelryshopper.base.material;

import android.content.Context;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base of the material screens: binds the ButterKnife fields once the content is inflated, then
 * calls initView; BaseFragment's header serves as the toolbar, set through getToolbarBuilder, and
 * shows only on a screen that builds one.
 */
public abstract class BaseNewFragment extends BaseFragment {

    private Unbinder mUnbinder;
    private boolean mToolbarShown;

    @Override
    protected final void initViews() {
        mUnbinder = ButterKnife.bind(this, mRootView);
        initView();
    }

    protected void initView() {
    }

    @Override
    protected boolean isHeaderVisible() {
        return mToolbarShown;
    }

    protected ToolbarBuilder getToolbarBuilder() {
        return new ToolbarBuilder();
    }

    protected void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    protected int getStatusBarHeight(Context context) {
        return ApplicationDelegate.getInstance().getStatusBarHeight();
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }

    public class ToolbarBuilder {
        private boolean mShowLeft;
        private String mTitle;

        public ToolbarBuilder showLeft(boolean showLeft) {
            mShowLeft = showLeft;
            return this;
        }

        public ToolbarBuilder withTitle(String title) {
            mTitle = title;
            return this;
        }

        public void show() {
            mToolbarShown = true;
            setBackVisibility(mShowLeft ? View.VISIBLE : View.INVISIBLE);
            setTitle(mTitle);
        }
    }

    /**
     * Keeps the subscription for clearing with the screen and shows a failure as a toast.
     */
    public class CommonObserver<T> implements Observer<T> {

        @Override
        public void onSubscribe(Disposable d) {
            addDisposable(d);
        }

        @Override
        public void onNext(T value) {
            PayLoadingProgress.dismiss();
        }

        @Override
        public void onError(Throwable e) {
            PayLoadingProgress.dismiss();
            showToast(e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    }
}
