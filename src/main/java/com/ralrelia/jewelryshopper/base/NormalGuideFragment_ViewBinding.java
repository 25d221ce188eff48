/*
 * Binds the guide fragment's enter button: the constructor looks up R.id.btn_enter in the source
 * view and stores it in mStartText, and fails if the view is absent. unbind clears both the field
 * and the target, so a second unbind throws IllegalStateException.
 */
package com.ralrelia.jewelryshopper.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

/**
 * Provides unbinding from instances of {@link NormalGuideFragment}
 *
 */
public class NormalGuideFragment_ViewBinding implements Unbinder {
    private NormalGuideFragment target;

    @UiThread
    public NormalGuideFragment_ViewBinding(NormalGuideFragment target, View source) {
        this.target = target;

        // Views
        target.mStartText = Utils.findRequiredView(source, R.id.btn_enter, "field 'mStartText'");
    }

    @Override
    @CallSuper
    public void unbind() {
        NormalGuideFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Views
        target.mStartText = null;
    }
}
