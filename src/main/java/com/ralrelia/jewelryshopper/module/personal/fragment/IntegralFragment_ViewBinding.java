/*
 * Binds the views of an IntegralFragment's layout into the fragment's fields and clears them
 * again. The constructor looks up each of the seven views under its id in the given root and
 * stores it on the target. unbind then nulls those same fields and may run only once per binding.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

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

public class IntegralFragment_ViewBinding implements Unbinder {
  private IntegralFragment target;

  @UiThread
  public IntegralFragment_ViewBinding(IntegralFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or, for the typed lookups, if the view
    // is not of the named class; the quoted text names the field in that error.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.appBar = Utils.findRequiredView(source, R.id.appBar, "field 'appBar'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", CustomTabLayout.class);
    target.clBack = Utils.findRequiredView(source, R.id.clBack, "field 'clBack'");
    target.clSign = Utils.findRequiredView(source, R.id.clSign, "field 'clSign'");
    target.tvIntegral = Utils.findRequiredViewAsType(source, R.id.tvIntegral, "field 'tvIntegral'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegralFragment target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.appBar = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.clBack = null;
    target.clSign = null;
    target.tvIntegral = null;
  }
}
