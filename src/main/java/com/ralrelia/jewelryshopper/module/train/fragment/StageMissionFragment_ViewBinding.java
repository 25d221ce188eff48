/*
 * Connects the fragment's annotated view fields to the inflated layout. The constructor looks up
 * each id under the given root view and assigns it to the matching field, and unbind sets the same
 * nine fields back to null. A required lookup fails at bind time if an id is missing, or if a
 * TextView field finds a view of another type.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class StageMissionFragment_ViewBinding implements Unbinder {
    private StageMissionFragment target;

    @UiThread
    public StageMissionFragment_ViewBinding(StageMissionFragment target, View source) {
        this.target = target;

        target.clBack = Utils.findRequiredView(source, R.id.clBack, "field 'clBack'");
        target.tvStageTitle = Utils.findRequiredViewAsType(source, R.id.tvStageTitle, "field 'tvStageTitle'", TextView.class);
        target.tvAnswerOnlineNum = Utils.findRequiredViewAsType(source, R.id.tvAnswerOnlineNum, "field 'tvAnswerOnlineNum'", TextView.class);
        target.tvStartAnwser = Utils.findRequiredView(source, R.id.tvStartAnwser, "field 'tvStartAnwser'");
        target.tvStartCombat = Utils.findRequiredView(source, R.id.tvStartCombat, "field 'tvStartCombat'");
        target.tvErrorSubjectNum = Utils.findRequiredViewAsType(source, R.id.tvErrorSubjectNum, "field 'tvErrorSubjectNum'", TextView.class);
        target.tvStartErrorSubject = Utils.findRequiredView(source, R.id.tvStartErrorSubject, "field 'tvStartErrorSubject'");
        target.tvAnswerOnlineTips = Utils.findRequiredViewAsType(source, R.id.tvAnswerOnlineTips, "field 'tvAnswerOnlineTips'", TextView.class);
        target.clErrorSubject = Utils.findRequiredView(source, R.id.clErrorSubject, "field 'clErrorSubject'");
    }

    @Override
    @CallSuper
    public void unbind() {
        StageMissionFragment target = this.target;
        // A second unbind throws, because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail fast before it touches the fragment.
        this.target = null;

        target.clBack = null;
        target.tvStageTitle = null;
        target.tvAnswerOnlineNum = null;
        target.tvStartAnwser = null;
        target.tvStartCombat = null;
        target.tvErrorSubjectNum = null;
        target.tvStartErrorSubject = null;
        target.tvAnswerOnlineTips = null;
        target.clErrorSubject = null;
    }
}
