/*
 * Shows the user's income summary: total income and withdrawable amount come from
 * CommissionProvider on every resume, and an online commission total is loaded once through the Rx
 * API when the current user may see commissions. Most provider callbacks dismiss the loading
 * progress and then post their view work with runOnUiThread, skipping it if the fragment has no
 * activity. Tapping a row opens the record, total-income or commission list page. Tapping withdraw
 * first runs a certification check, and its callback either opens the withdraw page or prompts for
 * certification. mWithdrawalsIncome is the state the income fetch and the withdraw flow share.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.model.CommissionMoneyResponse;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;
import com.ralrelia.jewelryshopper.widget.PromptManager;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class IncomeMainFragment extends BaseNewFragment implements View.OnClickListener, CommissionProvider.TotalIncomeCallback, CommissionProvider.CertificationCallBack {
    @BindView(R.id.rl_income)
    View rlIncome;
    @BindView(R.id.rl_total_income)
    View rlTotalIncome;
    @BindView(R.id.rl_withdraw)
    View rlWithDraw;
    @BindView(R.id.tv_total_income)
    TextView mTotalIncomeText;
    @BindView(R.id.tv_withdraw)
    TextView mWithdrawText;
    @BindView(R.id.llOnlineCommision)
    View llOnlineCommision;

    @BindView(R.id.tvOnlineIncome)
    TextView tvOnlineIncome;

    /**
     * One provider instance serves both the income fetch and the certification check, with this
     * fragment passed as the callback each time.
     */
    private CommissionProvider mProvider = new CommissionProvider();
    /**
     * These hold the last amounts delivered by onIncomeFetch and stay 0.0 until a fetch succeeds,
     * so a withdraw tap before then passes 0.0 onward.
     */
    private double mTotalIncome;
    private double mWithdrawalsIncome;

    /**
     * Read once from the current user in initView. It decides both whether the online commission
     * row is visible and whether its total is requested.
     */
    private boolean isShowCommision;

    /**
     * Opens this fragment inside CommonFragmentActivity with an empty argument bundle.
     */
    public static void enter(Context context){
        Bundle bundle = new Bundle();
        CommonFragmentActivity.enter(context, IncomeMainFragment.class.getName(), bundle);
    }

    @Override
    protected void initView() {
        getToolbarBuilder()
                .showLeft(true)
                .withTitle(getString(R.string.label_income))
                .show();
        super.initView();

        // Requires ApplicationDelegate to hold a current user before this screen is shown, because
        // the result is dereferenced directly.
        User u = ApplicationDelegate.getInstance().getUser();
        isShowCommision = u.isCommissionVisible();

        // GONE removes the row from the layout entirely, so the remaining rows close up when
        // commissions are hidden.
        llOnlineCommision.setVisibility(isShowCommision ? View.VISIBLE : View.GONE);
        llOnlineCommision.setOnClickListener(this);

        rlIncome.setOnClickListener(this);
        rlTotalIncome.setOnClickListener(this);
        rlWithDraw.setOnClickListener(this);

        // The online total is fetched only here, once per view setup, while the income summary
        // refreshes in onResume.
        if(isShowCommision){
            loadOnlineIncome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request runs on every resume, so the totals are fetched again after the user returns
        // from the withdraw or record pages.
        getIncome();
    }

    /**
     * Sends an empty parameter map through getPostQueryMap. The map step with
     * RxResultRemoveFunction yields the CommissionMoneyResponse that the observer consumes.
     */
    private void loadOnlineIncome(){
        Map<String, String> map = new HashMap<>();
        RxApiClient.getInstance().getScoreApi()
        .statisticsCommissionMoney(RxApiClient.getInstance().getPostQueryMap(map))
        .compose(SchedulersTransFormer.applyExecutorSchedulers())
        .map(new RxResultRemoveFunction<>())
        .subscribe(new Observer<CommissionMoneyResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Hands the subscription to the base fragment's addDisposable so it is tracked
                // there instead of in this method.
                addDisposable(d);
            }

            @Override
            public void onNext(CommissionMoneyResponse item) {
                // allCommissionMoney goes through the same label_income_money pattern as the other
                // two amounts.
                tvOnlineIncome.setText(String.format(getString(R.string.label_income_money), item.allCommissionMoney));
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_income_main;
    }

    /**
     * Shows the progress before the request. onIncomeFetch or onError dismisses it when the
     * provider answers.
     */
    private void getIncome() {
        showPayLoadingProgress(false);
        mProvider.getTotalIncome(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here match no case and do nothing.
        switch (view.getId()) {
            case R.id.rl_income:
                navigateToIncomeRecordPage();
                break;
            case R.id.rl_total_income:
                navigateToTotalIncomePage();
                break;
            case R.id.rl_withdraw:
                // Withdraw does not navigate directly. The certification status is checked first,
                // and the answer arrives in onCertificated or onUnCertificated.
                checkCertification();
                break;
            case R.id.llOnlineCommision:
                FavorCommissionListFragment.enter(getActivity());
                break;
        }
    }

    private void checkCertification() {
        showPayLoadingProgress(false);
        mProvider.checkCertification(this);
    }

    protected void navigateToTotalIncomePage() {
        CommonFragmentActivity.enter(getActivity(), TotalIncomeFragment.class.getName(), null);
    }

    protected void navigateToIncomeRecordPage() {
        CommonFragmentActivity.enter(getActivity(), IncomeRecordFragment.class.getName(), null);
    }

    /**
     * Both amounts go through String.format with label_income_money, so that pattern must accept a
     * double argument.
     */
    protected void showTotalIncome() {
        mTotalIncomeText.setText(String.format(getString(R.string.label_income_money), mTotalIncome));
        mWithdrawText.setText(String.format(getString(R.string.label_income_money), mWithdrawalsIncome));
    }

    @Override
    public void onIncomeFetch(final double totalIncome, final double withdrawalsIncome) {
        PayLoadingProgress.dismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTotalIncome = totalIncome;
                    mWithdrawalsIncome = withdrawalsIncome;
                    showTotalIncome();
                }
            });
        }
    }

    @Override
    public void onError(final String errorMessage) {
        PayLoadingProgress.dismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleChoiceDialog.getInstance(getActivity())
                            .showDialog(errorMessage, null, getString(R.string.label_i_know), null);
                }
            });
        }
    }

    @Override
    public void onCertificated() {
        PayLoadingProgress.dismiss();
        WithdrawFragment.enter(getContext(), mWithdrawalsIncome, true, null);
    }

    @Override
    public void onUnCertificated() {
        PayLoadingProgress.dismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = "提现之前请进行实名认证!";
                    String confirm = getString(R.string.label_confirm);
                    String cancle = getString(R.string.label_cancel);
                    PromptManager.getInstance(getActivity()).showDialog(null, msg, cancle, confirm, new PromptManager.OnClickBtnCallback() {
                        @Override
                        public void confirmClick() {
                            WithdrawCertificationFragment.enter(getActivity(), mWithdrawalsIncome);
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
