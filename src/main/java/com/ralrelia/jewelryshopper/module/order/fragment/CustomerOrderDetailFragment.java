/*
 * Detail screen for a customer's product order. enter() puts a ProductOrder into the arguments,
 * and initViews renders that copy at once before asking OrderProvider for a fresh copy by orderId.
 * The fetched order replaces mOrder and is rendered again on the UI thread, so the screen shows
 * the passed-in data first and server data afterwards. Rendering is split into product, order and
 * address steps that all read mOrder. The address step switches between a delivery address and
 * self-pickup details.
 */
package com.ralrelia.jewelryshopper.module.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.provider.OrderProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomerOrderDetailFragment extends BaseFragment implements OrderProvider.ProductOrderCallBack {
    protected View mAddressLayout;
    protected TextView mConsigneeName;
    protected TextView mAddressText;
    protected TextView mNumberText;
    protected ImageView mProductImage;
    protected ImageView mAddressStatus;
    protected TextView mProductNameText;
    protected TextView mProductMoneyText;
    protected TextView mProductDescText;
    protected TextView mProductCountText;
    protected TextView mTotalPayMoneyText;
    protected TextView mConsultantText;
    protected TextView mRemarkText;
    protected View mTotalMoneyLayout;
    protected View mProductLayout;
    private TextView mOrderState;
    private TextView mOrderNumber;
    private TextView mOrderTime;
    protected TextView mOrderPayTypeText;
    protected double mTotalMoney;
    protected View mConsultantLayout;
    protected ProductOrder mOrder;
    protected OrderProvider mProvider;

    private TextView mSelfTakeAddressText;
    private TextView mSelfTakeNameAndPhoneText;
    private TextView mCustomerNameWithPrefixText;
    private View mSelfTakeAddressView;
    private View mLineSelfTakeAddressView;
    private View mCustomerTakelayoutView;
    private TextView mPanicFlagView;


    /**
     * The provider is created in the constructor, so it exists before any lifecycle callback.
     */
    public CustomerOrderDetailFragment() {
        mProvider = new OrderProvider();
    }

    /**
     * The order is serialized under the same key that initViews reads, so the two must change
     * together.
     */
    public static void enter(Context context, ProductOrder order) {
        Bundle arg = new Bundle();
        arg.putSerializable("com.ralrelia.jewelryshop.Data", order);
        CommonFragmentActivity.enter(context, CustomerOrderDetailFragment.class.getName(), arg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_customer_order_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mAddressLayout = mRootView.findViewById(R.id.rl_address);
        mProductImage = (ImageView) mRootView.findViewById(R.id.iv_product);
        mProductNameText = (TextView) mRootView.findViewById(R.id.tv_name);
        mPanicFlagView = (TextView) mRootView.findViewById(R.id.tv_panic_flag);
        mProductMoneyText = (TextView) mRootView.findViewById(R.id.tv_money);
        mProductDescText = (TextView) mRootView.findViewById(R.id.tv_desc);
        mProductCountText = (TextView) mRootView.findViewById(R.id.tv_count);
        mNumberText = (TextView) mRootView.findViewById(R.id.tv_number);
        mAddressText = (TextView) mRootView.findViewById(R.id.tv_address);
        mAddressStatus = (ImageView) mRootView.findViewById(R.id.iv_status);
        mAddressStatus.setVisibility(View.VISIBLE);
        mAddressStatus.setImageResource(R.mipmap.ic_checkout_address);
        mProductLayout = mRootView.findViewById(R.id.ll_product_item);
        mTotalPayMoneyText = (TextView) mRootView.findViewById(R.id.tv_total_pay_money);
        mTotalMoneyLayout = mRootView.findViewById(R.id.rl_total_money);
        mOrderNumber = (TextView) mRootView.findViewById(R.id.tv_order_number);
        mOrderState = (TextView) mRootView.findViewById(R.id.tv_order_state);
        mOrderTime = (TextView) mRootView.findViewById(R.id.tv_order_time);
        mRemarkText = (TextView) mRootView.findViewById(R.id.tv_remark);
        mConsultantText = (TextView) mRootView.findViewById(R.id.tv_consultant);
        mOrderPayTypeText = (TextView) mRootView.findViewById(R.id.tv_order_pay_type);
        mConsultantLayout = mRootView.findViewById(R.id.ll_consultant);
        mConsultantLayout.setVisibility(View.VISIBLE);
        mConsigneeName = (TextView) mRootView.findViewById(R.id.tv_consignee_name);
        //添加自提地址
        mRootView.findViewById(R.id.iv_address_arrow_right).setVisibility(View.GONE);

        mSelfTakeAddressView = mRootView.findViewById(R.id.rl_selftake_address);
        mLineSelfTakeAddressView = mRootView.findViewById(R.id.v_self_address_topline);
        mSelfTakeAddressText = (TextView) mRootView.findViewById(R.id.tv_self_adress);
        mSelfTakeNameAndPhoneText = (TextView) mRootView.findViewById(R.id.tv_self_clerk_info);

        mCustomerTakelayoutView = mRootView.findViewById(R.id.ll_customer_info);
        mCustomerNameWithPrefixText = (TextView) mRootView.findViewById(R.id.tv_customer_name);


        Bundle bundle = getArguments();
        if (bundle != null) {
            mOrder = (ProductOrder) bundle.getSerializable("com.ralrelia.jewelryshop.Data");
        }

        // Without an order there is nothing to show or fetch, so the screen reports the failure
        // and closes.
        if (mOrder == null) {
            showToast(getString(R.string.label_getting_data_fail));
            onBackPressed();
        } else {
            // The passed-in data is drawn before the request, so the screen is filled while the
            // fetch runs.
            showOrderInfo();
            getOrderById();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_order_info_title);
    }


    /**
     * Rendering runs product info, then order info, then the address. An exception from any step
     * is caught here, and the steps after it are skipped, leaving the screen partly filled.
     */
    private void showOrderInfo() {
        try {
            resetProductInfo();
            resetOrderInfo();
            refreshAddressUI();
        } catch (Exception e) {

        }
    }

    /**
     * The result comes back through onOrderFetch or onError.
     */
    private void getOrderById() {
        mProvider.getProductOrderById(mOrder.orderId, this);
    }

    @Override
    public void onOrderFetch(ProductOrder order) {

        mOrder = order;

        dismissPayLoadingProgress();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrderInfo();
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Only shows the message; the order already on screen stays as drawn.
        showToastInThread(errorMessage);
    }

    /**
     * Fills state, number, time, money, remark, pay type and consultant from mOrder, and keeps
     * orderMomey in mTotalMoney.
     */
    private void resetOrderInfo() {
        if (mOrder != null) {
            mOrderState.setText(mOrder.orderStateStr);
            mOrderNumber.setText(mOrder.orderId);
            mOrderTime.setText(mOrder.createTimeStr);
            mTotalMoney = mOrder.orderMomey;
            // The same formatted amount goes to both the item price and the total. An order of
            // 99.5 shows the label_money text for 99.5 in both places.
            String priceStr = String.format(getString(R.string.label_money), mTotalMoney);
            mProductMoneyText.setText(priceStr);
            mTotalPayMoneyText.setText(priceStr);

            // The remark line is hidden when the buyer left no message.
            if (!TextUtils.isEmpty(mOrder.buyerMessage)) {
                mRemarkText.setVisibility(View.VISIBLE);
                mRemarkText.setText(mOrder.buyerMessage);
            } else {
                mRemarkText.setVisibility(View.GONE);
            }


            mOrderPayTypeText.setText(mOrder.getPayTypeText());

            // With clerkName "A" and clerkPhone "B" the text is "A B", and with no phone it is
            // just "A". With no clerk name, the consultant text is left as it was.
            if (!TextUtils.isEmpty(mOrder.clerkName)) {

                if (!TextUtils.isEmpty(mOrder.clerkPhone)) {
                    mConsultantText.setText(String.format("%s %s", mOrder.clerkName, mOrder.clerkPhone));
                } else {
                    mConsultantText.setText(mOrder.clerkName);
                }
            }
        }
    }

    private void resetProductInfo() {
        if (mOrder != null) {
            // An amount of 2 shows as "X2".
            mProductCountText.setText("X" + mOrder.amount);
            mProductNameText.setText(mOrder.orderName);
            mProductDescText.setText(mOrder.getDescription());

            // The panic-buy flag takes precedence over the activity flag; an order that is neither
            // hides the flag.
            if (mOrder.isPanicProduct()) {
                mPanicFlagView.setVisibility(View.VISIBLE);
                mPanicFlagView.setText(R.string.label_panic);
            } else if (mOrder.isActivity()) {
                mPanicFlagView.setVisibility(View.VISIBLE);
                mPanicFlagView.setText(R.string.label_activity);
            } else {
                mPanicFlagView.setVisibility(View.GONE);
            }

            String imageUrl = mOrder.getMiddleImageUrl();

            ImageLoader.getInstance().displayImage(imageUrl, mProductImage);
            // The listener reads mOrder when clicked, so it uses the latest fetched order. gid
            // must be a decimal long, or Long.parseLong throws NumberFormatException.
            mProductLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ProductDetailFragment receives a Product with only its id and type set, plus
                    // a source tag for the order page.
                    Product product = new Product();
                    product.goodsId = Long.parseLong(mOrder.gid);
                    product.goodType = mOrder.getGoodType();
                    ProductDetailFragment.enter(getActivity(), product, "goods_from_order_page");
                }
            });
        }
    }

    private void refreshAddressUI() {
        if (mOrder != null) {
            // Self-pickup orders hide the delivery address and show the pickup person, the pickup
            // address and the clerk contact; other orders do the reverse.
            if (mOrder.isSelfTake()) {
                mAddressLayout.setVisibility(View.GONE);
                mLineSelfTakeAddressView.setVisibility(View.VISIBLE);
                mCustomerTakelayoutView.setVisibility(View.VISIBLE);
                // The pickup person's name and phone come from the o2o fields, while the pickup
                // address reuses addresseeAddress directly.
                mCustomerNameWithPrefixText.setText(String.format("提货人：%s %s", mOrder.o2oAddresseeName, mOrder.o2oAddresseePhone));

                mSelfTakeAddressView.setVisibility(View.VISIBLE);
                mSelfTakeAddressText.setText(String.format("自提地址：%s", mOrder.addresseeAddress));
                mSelfTakeNameAndPhoneText.setText(String.format("%s %s", mOrder.clerkName, mOrder.clerkPhone));
            } else {
                mLineSelfTakeAddressView.setVisibility(View.GONE);
                mCustomerTakelayoutView.setVisibility(View.GONE);
                mSelfTakeAddressView.setVisibility(View.GONE);
                // Delivery orders use the getter methods for phone, address and name.
                mNumberText.setText(mOrder.getAddresseePhone());
                mAddressText.setText(mOrder.getAddresseeAddress());
                mAddressLayout.setVisibility(View.VISIBLE);
                mConsigneeName.setText(mOrder.getAddresseeName());
            }
        }
    }

}
