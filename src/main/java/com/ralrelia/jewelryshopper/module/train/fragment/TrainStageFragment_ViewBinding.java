/*
 * Binds the fragment's pull-to-refresh list field to the R.id.lv_item view after the parent
 * binding has run, and clears that field on unbind. unbind works once per binding; a second call
 * throws IllegalStateException because the target has already been cleared.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment_ViewBinding;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

public class TrainStageFragment_ViewBinding extends BaseNewListFragment_ViewBinding {
  private TrainStageFragment target;

  @UiThread
  public TrainStageFragment_ViewBinding(TrainStageFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the layout has no lv_item view or that view is not a
    // PullToRefreshListView.
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_item, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    TrainStageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;

    super.unbind();
  }
}
