/*
 * ButterKnife binding for FavorCommissionListFragment. The constructor first lets the base binding
 * bind its own views, then looks up the required lv_item view as a PullToRefreshListView. unbind
 * clears that field and then the base bindings.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment_ViewBinding;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

public class FavorCommissionListFragment_ViewBinding extends BaseNewListFragment_ViewBinding {
  private FavorCommissionListFragment target;

  @UiThread
  public FavorCommissionListFragment_ViewBinding(FavorCommissionListFragment target, View source) {
    super(target, source);
    this.target = target;

    // Throws if the layout has no lv_item view or if that view is not a PullToRefreshListView.
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_item, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    FavorCommissionListFragment target = this.target;
    // A second unbind call fails here because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;

    // Called last so the base binding clears its own fields after this subclass's field.
    super.unbind();
  }
}
