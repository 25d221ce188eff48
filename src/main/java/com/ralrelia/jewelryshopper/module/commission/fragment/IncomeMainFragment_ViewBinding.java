/*
 * Binds IncomeMainFragment's view fields by looking up each id in the given root view, and clears
 * them again on unbind. With ButterKnife's findRequiredView and findRequiredViewAsType, a missing
 * id (or a wrong type for the typed lookups) throws an error naming the quoted field, so the
 * layout must contain all seven ids.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class IncomeMainFragment_ViewBinding implements Unbinder {
  /**
   * Set for the life of the binding. null marks the bindings as already cleared.
   */
  private IncomeMainFragment target;

  @UiThread
  public IncomeMainFragment_ViewBinding(IncomeMainFragment target, View source) {
    this.target = target;

    target.mWithdrawText = Utils.findRequiredViewAsType(source, R.id.tv_withdraw, "field 'mWithdrawText'", TextView.class);
    target.tvOnlineIncome = Utils.findRequiredViewAsType(source, R.id.tvOnlineIncome, "field 'tvOnlineIncome'", TextView.class);
    target.rlIncome = Utils.findRequiredView(source, R.id.rl_income, "field 'rlIncome'");
    target.rlTotalIncome = Utils.findRequiredView(source, R.id.rl_total_income, "field 'rlTotalIncome'");
    target.rlWithDraw = Utils.findRequiredView(source, R.id.rl_withdraw, "field 'rlWithDraw'");
    target.mTotalIncomeText = Utils.findRequiredViewAsType(source, R.id.tv_total_income, "field 'mTotalIncomeText'", TextView.class);
    target.llOnlineCommision = Utils.findRequiredView(source, R.id.llOnlineCommision, "field 'llOnlineCommision'");
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomeMainFragment target = this.target;
    // unbind can succeed only once per binding. A second call throws because target was nulled by
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWithdrawText = null;
    target.tvOnlineIncome = null;
    target.rlIncome = null;
    target.rlTotalIncome = null;
    target.rlWithDraw = null;
    target.mTotalIncomeText = null;
    target.llOnlineCommision = null;
  }
}
