/*
 * Binds the fragment's annotated view fields by looking up each id in the inflated root view, and
 * clears them on unbind. The required-view lookups fail if an id is missing or has the wrong type,
 * so the layout must contain every id listed here. The field tvAgeRange is filled from the id
 * tvAgeRang, so renaming either one means changing both places.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class BasicPersonInfoEditFragment_ViewBinding implements Unbinder {
  private BasicPersonInfoEditFragment target;

  /**
   * Runs on the UI thread after the layout is inflated, so each lookup finds its view inside
   * source.
   */
  @UiThread
  public BasicPersonInfoEditFragment_ViewBinding(BasicPersonInfoEditFragment target, View source) {
    this.target = target;

    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tvSex, "field 'tvSex'", TextView.class);
    target.tvAgeRange = Utils.findRequiredViewAsType(source, R.id.tvAgeRang, "field 'tvAgeRange'", TextView.class);
    target.tvWorkYears = Utils.findRequiredViewAsType(source, R.id.tvWorkYears, "field 'tvWorkYears'", TextView.class);
    target.tvMaritalStatus = Utils.findRequiredViewAsType(source, R.id.tvMaritalStatus, "field 'tvMaritalStatus'", TextView.class);
    target.clSex = Utils.findRequiredView(source, R.id.clSex, "field 'clSex'");
    target.clAgeRange = Utils.findRequiredView(source, R.id.clAgeRange, "field 'clAgeRange'");
    target.clWorkYears = Utils.findRequiredView(source, R.id.clWorkYears, "field 'clWorkYears'");
    target.clMaritalStatus = Utils.findRequiredView(source, R.id.clMaritalStatus, "field 'clMaritalStatus'");
    target.tvSaveBasicInfo = Utils.findRequiredView(source, R.id.tvSaveBasicInfo, "field 'tvSaveBasicInfo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicPersonInfoEditFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the check above fail on any later call.
    this.target = null;

    target.tvSex = null;
    target.tvAgeRange = null;
    target.tvWorkYears = null;
    target.tvMaritalStatus = null;
    target.clSex = null;
    target.clAgeRange = null;
    target.clWorkYears = null;
    target.clMaritalStatus = null;
    target.tvSaveBasicInfo = null;
  }
}
