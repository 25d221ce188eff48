/*
 * Binds the single RecyclerView of a StageLearningListPageFragment, found under R.id.rvRecycler,
 * into its recyclerView field; unbind nulls that field again.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class StageLearningListPageFragment_ViewBinding implements Unbinder {
  private StageLearningListPageFragment target;

  @UiThread
  public StageLearningListPageFragment_ViewBinding(StageLearningListPageFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvRecycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StageLearningListPageFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
