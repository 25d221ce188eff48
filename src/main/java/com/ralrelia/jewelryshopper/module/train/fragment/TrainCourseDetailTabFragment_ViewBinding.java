/*
 * Binds a TrainCourseDetailTabFragment's radio group (R.id.rg_choice) and pager (R.id.pager) into
 * its fields. unbind nulls both once and throws on a repeated call.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class TrainCourseDetailTabFragment_ViewBinding implements Unbinder {
  private TrainCourseDetailTabFragment target;

  @UiThread
  public TrainCourseDetailTabFragment_ViewBinding(TrainCourseDetailTabFragment target, View source) {
    this.target = target;

    // Either lookup throws if its id is missing from source or the view is not of the requested
    // class.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_choice, "field 'mRadioGroup'", RadioGroup.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrainCourseDetailTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
    target.mPager = null;
  }
}
