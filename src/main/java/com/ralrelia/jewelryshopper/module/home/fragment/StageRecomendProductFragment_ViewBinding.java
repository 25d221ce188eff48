/*
 * View binding for StageRecomendProductFragment. The constructor lets the parent binding run
 * first, then finds R.id.lv_item in the source view and assigns it to mPullToRefreshListView,
 * failing if it is missing or of another type. unbind clears that field and the stored target
 * before the parent unbinds. A second call throws IllegalStateException.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment_ViewBinding;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

public class StageRecomendProductFragment_ViewBinding extends BaseNewListFragment_ViewBinding {
  private StageRecomendProductFragment target;

  @UiThread
  public StageRecomendProductFragment_ViewBinding(StageRecomendProductFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_item, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    StageRecomendProductFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;

    super.unbind();
  }
}
