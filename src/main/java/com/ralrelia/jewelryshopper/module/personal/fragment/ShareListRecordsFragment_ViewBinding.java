/*
 * Binds the pull-to-refresh list of ShareListRecordsFragment on top of what
 * BaseNewListFragment_ViewBinding binds, with the parent constructor running first. unbind clears
 * this class's field and then the parent's bindings, and throws if called again.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment_ViewBinding;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

public class ShareListRecordsFragment_ViewBinding extends BaseNewListFragment_ViewBinding {
  private ShareListRecordsFragment target;

  @UiThread
  public ShareListRecordsFragment_ViewBinding(ShareListRecordsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_item, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    ShareListRecordsFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mPullToRefreshListView = null;

    // Parent bindings are released after this subclass's own field, the reverse of the binding
    // order.
    super.unbind();
  }
}
