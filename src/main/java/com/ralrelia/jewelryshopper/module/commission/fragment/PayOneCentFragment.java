/*
 * Runs the payment step of certification before a withdrawal. The pay button asks
 * CommissionProvider for a payment order, and onSuccess hands the returned PayBean to WXPayHandler
 * to send the payment request. The result returns as an EventBus MessageEvent. On success the
 * withdraw page opens with the amount from the arguments and this screen goes back. On failure a
 * dialog offers to pay again, which repeats the same request. Registration lasts from onCreate to
 * onDestroy, so result events reach this fragment while another app is in front.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.PayBean;
import com.ralrelia.jewelryshopper.provider.BaseServiceProvider;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.wxapi.WXPayHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayOneCentFragment extends BaseFragment implements BaseServiceProvider.UnifiedOrderCallBack {

    private CommissionProvider mCommitionProvider;

    /**
     * Set from the enter arguments in initViews and forwarded unchanged to the withdraw page after
     * payment. It stays 0.0 when there are no arguments.
     */
    private double money;

    public static void enter(Context context, double money){
        Bundle bundle = new Bundle();
        bundle.putDouble("money", money);
        CommonFragmentActivity.enter(context, PayOneCentFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider and the EventBus registration are set up in onCreate, which runs before
        // initViews wires up the pay button.
        mCommitionProvider = new CommissionProvider();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = getArguments();
        if(bundle != null){
            money = bundle.getDouble("money");
        }
        mRootView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payOneCent();
            }
        });
    }

    private void payOneCent(){
        // Shows the progress before the request. onSuccess or onError dismisses it.
        showPayLoadingProgress(false);
        mCommitionProvider.payOneCent(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pay_one_cent;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_certification);
    }

    @Override
    public void onSuccess(final PayBean payBean) {
        // The progress is dismissed first. The payment request is then posted with runOnUiThread
        // and is skipped if the fragment has no activity.
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WXPayHandler.getInstance().sendPayReq(getContext(), payBean);
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        showToastInThread(errorMessage);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.what == MessageEvent.EVENT_PAY_SUCCESS) {
                WithdrawFragment.enter(getActivity(), money, false, null);
                onBackPressed();
            } else if (messageEvent.what == MessageEvent.EVENT_PAY_FAIL) {//支付失败
                PayLoadingProgress.dismiss();
                showPayFailTips();
            }
        }
    }

    /**
     * Confirm calls payOneCent again, which asks the provider for a new order instead of resending
     * the old PayBean.
     */
    protected void showPayFailTips() {
        String title = getString(R.string.label_pay_fail);
        String confirm = getString(R.string.label_pay_again);
        String cancel = getString(R.string.label_cancel);
        PromptManager.getInstance(getContext()).showDialog(title, null, cancel, confirm, new PromptManager.OnClickBtnCallback() {
            @Override
            public void confirmClick() {
                payOneCent();
            }

            @Override
            public void cancelClick() {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops result events from reaching this fragment
        // while it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
