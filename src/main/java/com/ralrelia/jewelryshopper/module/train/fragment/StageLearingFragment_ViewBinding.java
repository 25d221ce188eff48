/*
 * Binds the views of a StageLearingFragment's layout into its fields and clears them on unbind.
 * The constructor takes every view from source by id and checks the class where a typed field
 * needs one. unbind nulls the same thirteen fields after detaching the target, so each binding can
 * be unbound only once.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.widget.CustomTabLayout;

public class StageLearingFragment_ViewBinding implements Unbinder {
  private StageLearingFragment target;

  @UiThread
  public StageLearingFragment_ViewBinding(StageLearingFragment target, View source) {
    this.target = target;

    // Field names and view ids differ in places: tvTitle comes from R.id.title and
    // tvTargeStageTips from R.id.tvTips, so a layout change must keep those ids.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", CustomTabLayout.class);
    // clStageExamine, clBack, tvStageExamine and appBar use the untyped lookup, so their fields
    // receive the view without a class check.
    target.clStageExamine = Utils.findRequiredView(source, R.id.clStageExamine, "field 'clStageExamine'");
    target.clBack = Utils.findRequiredView(source, R.id.clBack, "field 'clBack'");
    target.tvStageExamine = Utils.findRequiredView(source, R.id.tvStageExamine, "field 'tvStageExamine'");
    target.tvPlayAll = Utils.findRequiredViewAsType(source, R.id.tvPlayAll, "field 'tvPlayAll'", TextView.class);
    target.tvCacheAll = Utils.findRequiredViewAsType(source, R.id.tvCacheAll, "field 'tvCacheAll'", TextView.class);
    target.tvTargeStageTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTargeStageTips'", TextView.class);
    target.tvAnswer = Utils.findRequiredViewAsType(source, R.id.tvAnswer, "field 'tvAnswer'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.tvAllAudioLength = Utils.findRequiredViewAsType(source, R.id.tvAllAudioLength, "field 'tvAllAudioLength'", TextView.class);
    target.appBar = Utils.findRequiredView(source, R.id.appBar, "field 'appBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StageLearingFragment target = this.target;
    // A binding whose target was already cleared throws here rather than nulling the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to this view tree once it is unbound.
    target.tvTitle = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.clStageExamine = null;
    target.clBack = null;
    target.tvStageExamine = null;
    target.tvPlayAll = null;
    target.tvCacheAll = null;
    target.tvTargeStageTips = null;
    target.tvAnswer = null;
    target.appBarLayout = null;
    target.tvAllAudioLength = null;
    target.appBar = null;
  }
}
