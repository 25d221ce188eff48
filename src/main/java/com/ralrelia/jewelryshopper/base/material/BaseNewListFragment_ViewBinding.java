/*
 * Looks up R.id.lv_item in the fragment's inflated view and stores it in mPullToRefreshListView,
 * then clears that field on unbind. The constructor must run before unbind, and unbind may run
 * only once.
 */
package com.ralrelia.jewelryshopper.base.material;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

public class BaseNewListFragment_ViewBinding implements Unbinder {
  private BaseNewListFragment target;

  @UiThread
  public BaseNewListFragment_ViewBinding(BaseNewListFragment target, View source) {
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_item, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseNewListFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
  }
}
