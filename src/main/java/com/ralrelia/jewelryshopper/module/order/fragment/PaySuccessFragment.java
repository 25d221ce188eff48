/*
 * Confirmation screen shown after a payment. It reads the paid Order from its arguments and shows
 * the amount, and its button closes the screen.
 */
package com.ralrelia.jewelryshopper.module.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.Order;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {

    private int mPayType;
    private Order mOrder;

    /**
     * Puts only the order into the arguments, under the key that onCreate reads.
     */
    public static void enter(Context context, Order order) {
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.Data", order);
        CommonFragmentActivity.enter(context, PaySuccessFragment.class.getName(), args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // enter() puts no "number", so on that path getInt leaves mPayType at 0.
            mPayType = args.getInt("number");
            mOrder = (Order) args.getSerializable("com.ralrelia.jewelryshop.Data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pay_success;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRootView.findViewById(R.id.btn_enter).setOnClickListener(this);
        TextView mPayMoney = (TextView) mRootView.findViewById(R.id.tv_money_success);

        // A missing order is reported, and the screen closes instead of showing an amount.
        if (mOrder == null) {
            showToast(getString(R.string.label_getting_data_fail));
            onBackPressed();
        } else {
            // The amount is orderTotalMoney, formatted by the label_pay_success_money string
            // resource.
            String payMoney = String.format(getString(R.string.label_pay_success_money),
                    mOrder.orderTotalMoney);
            mPayMoney.setText(payMoney);
        }
    }

    @Override
    protected String getTitleText() {
        return "支付成功";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                // The enter button leaves the screen the same way as the back action.
                onBackPressed();
                break;
        }

    }
}
