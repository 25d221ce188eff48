/*
 * Screen that takes a withdrawal amount, checks it against the balance passed in and the fixed
 * limits, and asks CommissionProvider to pay it out. On start it fetches the bound account's user
 * info and shows either the nickname or the not-authorized view. withdraw() later reads that
 * visibility and isBinding as its gate. Authorization runs asynchronously: doAuthorization starts
 * it, an EventBus MessageEvent delivers the code, and that code is exchanged for a token whose
 * result opens BindWithdrawAccountFragment. Provider results come back through callbacks that post
 * view changes with runOnUiThread, and isWithDrawing blocks repeat submits until a failure or
 * error clears it.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.listener.NoDoubleClickListener;
import com.ralrelia.jewelryshopper.model.WXUserInfo;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.MMAlert;
import com.ralrelia.jewelryshopper.widget.PromptManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener,
        CommissionProvider.WithdrawCallBack, CommissionProvider.WXUserInfoCallBack, CommissionProvider
        .WXAccessTokenCallBack {

    /**
     * Largest amount accepted in one request; it is compared with the parsed amount before
     * conversion to cents.
     */
    private static final int MAX_MONEY = 20000;
    /**
     * Used twice: as the minimum available balance and as the minimum amount per request.
     */
    private static final int MIN_MONEY = 1;
    /**
     * Starts from the launch argument but is overwritten by every user-info result or error.
     */
    private boolean isBinding = false;
    private TextView mNameText;
    private View mNotAuthorizationView;
    private TextView mMoneyText;
    private EditText mWithdrawText;
    private View mRefreshView;
    private View mRightArrow;
    private CommissionProvider mProvider;
    /**
     * Available balance from the arguments; stays 0 without arguments, so withdraw() stops at its
     * first check.
     */
    private double money = 0;
    /**
     * Kept after a request so onWithdrawSuccess can pass the requested amount to the success
     * screen.
     */
    private double moneyToWithdraw;
    private View mWithdrawButton;
    /**
     * Set true just before the provider request and cleared only in the failure and error paths.
     */
    private boolean isWithDrawing;
    private String number;


    /**
     * The keys written here must match those read in initViews; the balance goes under "captcha".
     */
    public static void enter(Context context, double money, boolean isBinding, String number) {
        Bundle bundle = new Bundle();
        bundle.putDouble("captcha", money);
        bundle.putBoolean("boolean", isBinding);
        bundle.putString("number", number);
        CommonFragmentActivity.enter(context, WithdrawFragment.class.getName(), bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_withdraw;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvider = new CommissionProvider();
        EventBus.getDefault().register(this);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_withdraw);
    }

    private String[] mAccountChoice;

    @Override
    protected void initViews() {
        super.initViews();
        mAccountChoice = getResources().getStringArray(R.array.withdraw_account_choice);
        mNameText = (TextView) mRootView.findViewById(R.id.tv_nickname);
        mNameText.setOnClickListener(this);
        mNotAuthorizationView = mRootView.findViewById(R.id.tv_not_authorization);
        mNotAuthorizationView.setOnClickListener(this);
        mWithdrawButton = mRootView.findViewById(R.id.btn_withdraw);
        // NoDoubleClickListener filters rapid taps, and isWithDrawing also ignores taps while a
        // request is pending.
        mWithdrawButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v)

            {
                if (!isWithDrawing) {
                    withdraw();
                }
            }
        });

        mMoneyText = (TextView) mRootView.findViewById(R.id.tv_withdrawable_money);
        mWithdrawText = (EditText) mRootView.findViewById(R.id.et_withdraw);
        addTextWatcher();
        mRefreshView = mRootView.findViewById(R.id.ll_refresh);
        mRefreshView.setOnClickListener(this);
        mRightArrow = mRootView.findViewById(R.id.iv_certification_right);
        // Runs after mMoneyText is found because it writes the balance there; getWXUserInfo runs
        // afterwards, so its result replaces the isBinding passed in.
        Bundle bundle = getArguments();
        if (bundle != null) {
            money = bundle.getDouble("captcha");
            mMoneyText.setText(String.format(getString(R.string.label_income_money), money));
            isBinding = bundle.getBoolean("boolean");
            number = bundle.getString("number");
        }
        getWXUserInfo();
    }


    // Limits the entered amount to at most two decimal places.
    private void addTextWatcher() {
        mWithdrawText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "12.345" has the fractional part "345", which is longer than 2, so the
                // text becomes substring(0, indexOf(".") + 3) = "12.34". setText fires this method
                // again, but two decimals pass untouched, so it does not loop. The caret is moved
                // to the end because setText resets it.
                String money = s.toString();
                if (ApplicationDelegate.isPositiveNumeric(money)) {
                    if (money.contains(".")) {
                        money = money.substring(money.indexOf(".") + 1);
                        if (!TextUtils.isEmpty(money) && money.length() > 2) {
                            money = s.toString();
                            money = money.substring(0, money.indexOf(".") + 3);
                            mWithdrawText.setText(money);
                            mWithdrawText.setSelection(mWithdrawText.getText().toString().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the progress indicator; the fetch and error callbacks dismiss it. Both a null userInfo
     * and an error show the not-authorized view and clear isBinding, and both hide the refresh
     * view.
     */
    private void getWXUserInfo() {
        showPayLoadingProgress(false);
        mProvider.getWXUserInfo(new CommissionProvider.WXUserInfoCallBack() {
            @Override
            public void onUserInfoFetch(final WXUserInfo userInfo) {
                dismissPayLoadingProgress();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (userInfo != null) {
                                isBinding = true;
                                mNameText.setVisibility(View.VISIBLE);
                                mNameText.setText(String.format(getString(R.string.label_weixin_nickname), userInfo
                                        .nickname));
                                mNotAuthorizationView.setVisibility(View.GONE);
                                mRefreshView.setVisibility(View.GONE);
                                mRightArrow.setVisibility(View.VISIBLE);
                            } else {
                                isBinding = false;
                                mNotAuthorizationView.setVisibility(View.VISIBLE);
                                mNameText.setVisibility(View.GONE);
                                mRefreshView.setVisibility(View.GONE);
                                mRightArrow.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            }

            // Left empty: nothing here dismisses the progress indicator or changes the views.
            @Override
            public void onUserInfoFailure() {

            }

            @Override
            public void onError(String errorMessage) {
                dismissPayLoadingProgress();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBinding = false;
                            mNotAuthorizationView.setVisibility(View.VISIBLE);
                            mNameText.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.GONE);
                            mRightArrow.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The withdraw button is not handled here; it has its own double-click-filtering listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refresh:
                getWXUserInfo();
                break;
            case R.id.tv_nickname:
                showAccountChoice();
                break;
            case R.id.tv_not_authorization:
                doAuthorization();
                break;
            default:
                break;
        }

    }

    private void doAuthorization() {
        Util.sendAuthReq(getContext());
    }

    /**
     * The checks run in this order: balance, authorization view, binding, empty input, format,
     * minimum, daily maximum, balance. Example: with money 50, the input "60" passes the minimum
     * and maximum checks but fails the balance check. "0.5" fails at the minimum.
     */
    private void withdraw() {
        if (money < MIN_MONEY) {
            showSingleChoiceDialog("您的账户没有可提现的钱");
            return;
        }
        if (mNotAuthorizationView.getVisibility() == View.VISIBLE) {
            showSingleChoiceDialog("请先授权");
        } else if (!isBinding) {
            showSingleChoiceDialog("请刷新重新获取绑定的微信账号");
        } else {
            String withdrawMoney = mWithdrawText.getText().toString().trim();
            if (TextUtils.isEmpty(withdrawMoney)) {
                showSingleChoiceDialog("请输入提现金额");
            } else {
                if (!ApplicationDelegate.isValidMoney(withdrawMoney)) {
                    showSingleChoiceDialog("请输入正确的金额");
                } else {
                    moneyToWithdraw = Double.parseDouble(withdrawMoney);
                    if (moneyToWithdraw < MIN_MONEY) {
                        showSingleChoiceDialog("提现金额不能低于" + MIN_MONEY + "元");
                    } else if (moneyToWithdraw > MAX_MONEY) {
                        showSingleChoiceDialog(String.format("当天限额%s元", MAX_MONEY));
                    } else if (moneyToWithdraw > money) {
                        showSingleChoiceDialog("超出可提现的金额");
                    } else {
                        // The amount is rounded rather than cast: 1.15 * 100 evaluates to
                        // 114.99999999999999, which a cast would turn into 114 cents.
                        isWithDrawing = true;
                        // amount is sent in cents
                        mProvider.withdraw(Math.round(moneyToWithdraw * 100), this);
                    }
                }
            }
        }
    }

    /**
     * Only choice index 1 acts; it opens the binding page with no user info.
     */
    private void showAccountChoice() {
        MMAlert.showAlert(getActivity(), null, mAccountChoice, null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 1: {
                        navigateToBindWithdrawAccountPage(null);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Withdraw errors and token failures both go through handleError.
     */
    @Override
    public void onError(String errorMessage) {
        handleError(errorMessage);
    }

    /**
     * Clears isWithDrawing and the progress indicator before the UI post. When the account is not
     * bound, the not-authorized view is shown again so the user can restart authorization.
     */
    private void handleError(final String errorMessage) {
        isWithDrawing = false;
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(errorMessage);
                    if (!isBinding) {
                        mNameText.setVisibility(View.GONE);
                        mNotAuthorizationView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * These interface methods do nothing; getWXUserInfo passes its own anonymous callback instead
     * of this.
     */
    @Override
    public void onUserInfoFetch(WXUserInfo userInfo) {

    }

    @Override
    public void onUserInfoFailure() {

    }

    /**
     * Receives the authorization code posted after doAuthorization. Other event types and an empty
     * code are ignored.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event != null) {
            if (event.what == MessageEvent.EVENT_AUTH_CODE_FETCHED) {
                String code = event.data.toString();
                if (!TextUtils.isEmpty(code)) {
                    getWXAccessToken(code);
                }
            }
        }
    }

    private void getWXAccessToken(String code) {
        mProvider.getWXAccessTokenV2(code, this);
    }

    /**
     * The token result opens the binding page with the fetched user info, and the host activity is
     * then finished.
     */
    @Override
    public void onTokenFetch(final WXUserInfo userInfo) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateToBindWithdrawAccountPage(userInfo);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Passes the balance and number on to the binding page, then closes this screen.
     */
    private void navigateToBindWithdrawAccountPage(WXUserInfo userInfo) {
        BindWithdrawAccountFragment.enter(getActivity(), userInfo, money, number);
        onBackPressed();
    }

    @Override
    public void onTokenFailure(String errorMsg) {
        handleError(errorMsg);
    }

    /**
     * isWithDrawing is not reset because this screen is left right after the success screen opens.
     */
    @Override
    public void onWithdrawSuccess() {
        WithdrawSuccessFragment.enter(getActivity(), moneyToWithdraw);
        onBackPressed();
    }

    /**
     * Clearing the flag here lets the user correct the input and submit again.
     */
    @Override
    public void onWithdrawFailure(final String errorMsg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isWithDrawing = false;
                    showSingleChoiceDialog(errorMsg);
                }
            });
        }
    }

    /**
     * Pairs with the registration in onCreate so events stop reaching this fragment once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Offers the certification page with the current balance; cancelling leaves the user on this
     * screen.
     */
    @Override
    public void onRecertification(final String errorMsg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String confirm = "重新认证";
                    String cancel = getString(R.string.label_cancel);
                    PromptManager.getInstance(getContext()).showDialog(null, errorMsg, cancel, confirm, new
                            PromptManager.OnClickBtnCallback() {
                        @Override
                        public void confirmClick() {
                            WithdrawCertificationFragment.enter(getActivity(), money);
                            onBackPressed();
                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
                }
            });
        }
    }
}
