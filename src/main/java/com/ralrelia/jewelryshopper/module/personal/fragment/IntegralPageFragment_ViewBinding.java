/*
 * Binds the lv_item view to IntegralPageFragment's list field after the base class binds its own
 * views, and clears it again on unbind().
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment_ViewBinding;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

public class IntegralPageFragment_ViewBinding extends BaseNewListFragment_ViewBinding {
  private IntegralPageFragment target;

  @UiThread
  public IntegralPageFragment_ViewBinding(IntegralPageFragment target, View source) {
    super(target, source);
    this.target = target;

    // Throws if lv_item is missing from the layout or is not a PullToRefreshListView.
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_item, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    IntegralPageFragment target = this.target;
    // A second unbind() fails because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This class clears its own field first, then lets the base class clear its bindings.
    target.mPullToRefreshListView = null;

    super.unbind();
  }
}
