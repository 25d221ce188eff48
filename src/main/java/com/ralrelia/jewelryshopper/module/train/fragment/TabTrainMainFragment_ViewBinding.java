/*
 * Binds a TabTrainMainFragment's pager, radio group and llAnswer view from its layout into the
 * fragment's fields. unbind clears all three and throws if it is called a second time.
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

public class TabTrainMainFragment_ViewBinding implements Unbinder {
  private TabTrainMainFragment target;

  @UiThread
  public TabTrainMainFragment_ViewBinding(TabTrainMainFragment target, View source) {
    this.target = target;

    // Typed lookups throw when the id is missing or the view has another class; llAnswer is taken
    // as a plain View.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgTrain, "field 'mRadioGroup'", RadioGroup.class);
    target.llAnswer = Utils.findRequiredView(source, R.id.llAnswer, "field 'llAnswer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TabTrainMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mRadioGroup = null;
    target.llAnswer = null;
  }
}
