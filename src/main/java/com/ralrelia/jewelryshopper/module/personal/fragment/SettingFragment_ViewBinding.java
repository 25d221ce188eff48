/*
 * Butter Knife binding for SettingFragment: the constructor finds the three clickable rows and the
 * cache-size text in the inflated view and assigns them to the fragment's fields, and unbind sets
 * those fields back to null. findRequiredView fails when an id is absent from the layout.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.clCleanCache = Utils.findRequiredView(source, R.id.clCleanCache, "field 'clCleanCache'");
    target.clModifyPwd = Utils.findRequiredView(source, R.id.clModifyPwd, "field 'clModifyPwd'");
    target.clLogout = Utils.findRequiredView(source, R.id.clLogout, "field 'clLogout'");
    target.mCacheText = Utils.findRequiredViewAsType(source, R.id.tvCacheSize, "field 'mCacheText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields is what lets a second unbind call detect it and throw.
    this.target = null;

    target.clCleanCache = null;
    target.clModifyPwd = null;
    target.clLogout = null;
    target.mCacheText = null;
  }
}
