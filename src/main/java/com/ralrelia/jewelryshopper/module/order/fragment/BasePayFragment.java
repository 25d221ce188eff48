/*
 * Base checkout screen for paying an order through WeChat Pay. Subclasses supply the layout, the
 * order in mOrder and checkout(), while this class binds the shared views and runs the payment
 * round trip. pay() shows a loading dialog and asks OrderProvider for a unified order. The
 * provider answers through onSuccess or onError, which post to the UI thread and either hand the
 * PayBean to WXPayHandler or offer a retry dialog. The final result arrives later as a
 * MessageEvent on EventBus: success opens PaySuccessFragment, and failure reopens the retry dialog
 * that calls checkout() again.
 */
package com.ralrelia.jewelryshopper.module.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.Order;
import com.ralrelia.jewelryshopper.model.PayBean;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.provider.BaseServiceProvider;
import com.ralrelia.jewelryshopper.provider.OrderProvider;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.wxapi.WXPayHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BasePayFragment extends BaseFragment implements BaseServiceProvider.UnifiedOrderCallBack,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    protected View mAddressLayout;//收货地址
    protected View mTotalMoneyLayout;
    protected TextView mConsigneeText;
    protected TextView mAddressText;
    protected TextView mNumberText;
    protected TextView mPriceText;
    protected ImageView mProductImage;
    protected ImageView mAddressStatus;
    protected TextView mProductNameText;
    protected TextView mProductMoneyText;
    protected TextView mProductDescText;
    protected TextView mProductCountText;
    protected TextView mTotalPayMoneyText;
    protected View mPayTypeLayout;

    protected View mWepayView;
    protected CheckBox mWepayBox;

    protected OrderProvider mProvider;
    protected Order mOrder;
    /**
     * Read from the "number" argument in onCreate; stays 0 when there are no arguments or the key
     * is absent.
     */
    protected int activeType;
    protected ArrayList<Product> mProductList;
    protected double mTotalMoney;
    protected TextView mPayButton;
    protected View mProductLayout;
    /**
     * Payment option boxes that onCheckedChanged keeps mutually exclusive; initViews builds it
     * holding only the WeChat box.
     */
    protected CheckBox[] checkBoxes;
    /**
     * Refreshed from the WeChat box each time isPayTypeSelected runs.
     */
    protected boolean isWepaySelected;
    protected View mPayView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvider = new OrderProvider();
        // Registration here is paired with the unregister in onDestroy, so events reach this
        // fragment for its whole lifetime between the two.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            activeType = arguments.getInt("number");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPayButton = (TextView) mRootView.findViewById(R.id.btn_pay);
        mPayButton.setOnClickListener(this);
        mWepayView = mRootView.findViewById(R.id.rl_wepay);
        mWepayBox = (CheckBox) mRootView.findViewById(R.id.cb_wepay);
        checkBoxes = new CheckBox[]{mWepayBox};
        mWepayBox.setOnCheckedChangeListener(this);

        mAddressLayout = mRootView.findViewById(R.id.rl_address);
        mPriceText = (TextView) mRootView.findViewById(R.id.tv_price);
        mProductImage = (ImageView) mRootView.findViewById(R.id.iv_product);
        mProductNameText = (TextView) mRootView.findViewById(R.id.tv_name);
        mProductMoneyText = (TextView) mRootView.findViewById(R.id.tv_money);
        mProductDescText = (TextView) mRootView.findViewById(R.id.tv_desc);
        mProductCountText = (TextView) mRootView.findViewById(R.id.tv_count);
        mConsigneeText = (TextView) mRootView.findViewById(R.id.tv_consignee_name);
        mNumberText = (TextView) mRootView.findViewById(R.id.tv_number);
        mAddressText = (TextView) mRootView.findViewById(R.id.tv_address);
        mAddressStatus = (ImageView) mRootView.findViewById(R.id.iv_status);
        mAddressStatus.setVisibility(View.VISIBLE);
        mAddressStatus.setImageResource(R.mipmap.ic_checkout_address);
        mProductLayout = mRootView.findViewById(R.id.ll_product_item);
        mPayTypeLayout = mRootView.findViewById(R.id.ll_pay_type);

        mPayView = mRootView.findViewById(R.id.ll_order_pay);
        mTotalPayMoneyText = (TextView) mRootView.findViewById(R.id.tv_total_pay_money);
        mTotalMoneyLayout = mRootView.findViewById(R.id.rl_total_money);
    }


    /**
     * Formats an amount with the label_money string resource, which must take one floating-point
     * argument.
     */
    protected String getOrderServiceFeeText(double freight) {
        return String.format(getString(R.string.label_money), freight);
    }


    /**
     * Returns whether the WeChat box is checked. When it is not, it prompts the user to choose a
     * payment method and returns false, so callers should stop before paying.
     */
    protected boolean isPayTypeSelected() {
        isWepaySelected = mWepayBox.isChecked();

        if (!isWepaySelected) {
            showSingleChoiceDialog("请选择支付方式");
            return false;
        }

        return true;
    }


    /**
     * The progress dialog shown here is dismissed in onSuccess, in onError, or on an
     * EVENT_PAY_FAIL event.
     */
    protected void pay() {
        PayLoadingProgress.show(getActivity());
        doWepay();
    }

    protected abstract void checkout();

    /**
     * Requires mOrder to be set, because its orderMainId identifies the order to the unified-order
     * request; also records a "pay_with_wechat" analytics event.
     */
    protected void doWepay() {
        mProvider.weixinUnifiedOrder(mOrder.orderMainId, this);
        MobclickAgent.onEvent(getContext(), "pay_with_wechat");
    }


    @Override
    public void onSuccess(final PayBean payBean) {
        // The callback can arrive after the fragment has left its activity, and then nothing is
        // shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayLoadingProgress.dismiss();
                    // A null PayBean counts as a failure and opens the retry dialog with the
                    // default title.
                    if (payBean == null) {
                        showPayFailTips(null);
                    } else {
                        // Hands the prepared payment to WeChat using the configured app id; the
                        // outcome comes back later through handleEvent, not here.
                        WXPayHandler.getInstance().sendPayReq(getActivity(), payBean,
                                ShopConfiguration.getInstance().getWXAppId4Share());
                    }
                }
            });
        }
    }


    @Override
    public void onError(final String errorMessage) {
        // Work is posted to the UI thread because it dismisses a dialog and touches views.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayLoadingProgress.dismiss();
                    // A non-empty message opens the retry dialog, and it becomes the dialog
                    // title. An empty message is shown as a toast.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showPayFailTips(errorMessage);
                    } else {
                        showToast(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Uses the given message as the dialog title, or the generic pay-fail label when it is null or
     * empty. Confirming reruns the subclass's checkout(); cancelling only closes the dialog.
     */
    protected void showPayFailTips(String errorMessage) {
        String title = getString(R.string.label_pay_fail);
        if (!TextUtils.isEmpty(errorMessage)) {
            title = errorMessage;
        }
        String ok = getString(R.string.label_pay_again);
        String cancel = getString(R.string.label_cancel);
        PromptManager.getInstance(getContext()).showDialog(title, null, cancel, ok, new PromptManager.OnClickBtnCallback() {
            @Override
            public void confirmClick() {
                checkout();
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the pay-type section only when payTypes is non-empty, and pre-checks WeChat when "1"
     * is one of its comma-separated codes.
     */
    protected void showPayTypeView(String payTypes) {
        if (!TextUtils.isEmpty(payTypes)) {
            // Wrapping the list in commas makes each entry match exactly: "2,1" becomes ",2,1,"
            // and matches, while "11" becomes ",11," and does not.
            boolean showWePay = ("," + payTypes + ",").indexOf(",1,") > -1;

            mPayTypeLayout.setVisibility(View.VISIBLE);

            // The WeChat row is shown for any non-empty list; only its checked state depends on
            // the code.
            mWepayView.setVisibility(View.VISIBLE);
            mWepayBox.setChecked(showWePay);
        } else {
            mPayTypeLayout.setVisibility(View.GONE);
        }
    }

    private void setUnchecked(CheckBox checkBox) {
        checkBox.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a box becoming checked clears the others. Each uncheck fires this listener again
        // with isChecked false and stops here, so there is no loop.
        if (isChecked) {
            for (CheckBox box : checkBoxes) {
                // Boxes are matched by view id, so each option needs its own id.
                if (buttonView.getId() != box.getId()) {
                    setUnchecked(box);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles a click from any view with this id that is wired to this listener; in this
            // class, initViews registers only the pay button.
            case R.id.iv_service_fee:
                navigateToServiceFeePage();
                break;

            case R.id.btn_pay:
                // The pay button goes through checkout(), the same entry point the retry dialog
                // uses.
                checkout();
                break;
        }
    }

    protected void navigateToServiceFeePage() {
        PromotionItem item = new PromotionItem();
        item.name = "平台服务费说明";
        // The page URL is the web service host followed by a fixed path.
        item.H5url = String.format("%s/lyzb_app/views/apph5/servicecharge.jsp", ShopConfiguration.getInstance().getWebServiceHost(true));
        PromotionWebFragment.enter(getActivity(), item);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        handleEvent(messageEvent);
    }

    /**
     * Subclasses can override this to handle other events. Both success events lead to the success
     * page, EVENT_PAY_FAIL clears the progress dialog and offers a retry, and any other event is
     * ignored.
     */
    protected void handleEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.what == MessageEvent.EVENT_PAY_SUCCESS || messageEvent.what == MessageEvent.EVENT_YJF_PAY_SUCCESS) {
                navigateToPaySuccessPage();
            } else if (messageEvent.what == MessageEvent.EVENT_PAY_FAIL) {
                PayLoadingProgress.dismiss();
                showPayFailTips(null);
            }

        }
    }

    /**
     * Opens the success page with the current order, then calls onBackPressed to leave this
     * screen.
     */
    protected void navigateToPaySuccessPage() {
        PaySuccessFragment.enter(getActivity(), mOrder);
        onBackPressed();
    }

}
