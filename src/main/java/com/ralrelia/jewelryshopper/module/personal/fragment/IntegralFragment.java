/*
 * Builds the user's points screen. enter() opens it in a full-screen host, and initView() does the
 * setup. It sets up the toolbar and wires the back and help clicks. It builds a three-page
 * ViewPager of IntegralPageFragment lists under tabs with custom views whose text colour follows
 * selection. It fades the app bar in as the header collapses. Last, it asks the score API for the
 * point total shown in tvIntegral.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.FullScreenActivity;
import com.ralrelia.jewelryshopper.model.IntegralListResponse;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.widget.CustomTabLayout;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class IntegralFragment extends BaseNewFragment implements View.OnClickListener {

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.appBar)
    View appBar;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    CustomTabLayout tabLayout;
    @BindView(R.id.clBack)
    View clBack;
    @BindView(R.id.clSign)
    View clSign;
    @BindView(R.id.tvIntegral)
    TextView tvIntegral;

    /**
     * Created in initView(); besides feeding the ViewPager it supplies the titles used to build
     * each tab's custom view.
     */
    private RewardAdapter mAdapter;
    private Dialog dialog;

    /**
     * The host receives an empty bundle and creates the fragment from its class name, so this
     * screen takes no arguments.
     */
    public static void enter(Context context) {
        Bundle bundle = new Bundle();
        FullScreenActivity.start(context, IntegralFragment.class.getName(), bundle);
    }

    @Override
    protected void initView() {
        getToolbarBuilder()
                .showLeft(true)
                .withTitle("我的积分")
                .show();
        super.initView();
        clBack.setOnClickListener(this);
        clSign.setOnClickListener(this);

        // The child fragment manager ties the page fragments' lifecycle to this fragment instead
        // of the hosting activity.
        mAdapter = new RewardAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets an inflated view holding a tvTabText label. updateTabView() reads that
        // label through getCustomView(), so this loop must run before the first updateTabView()
        // call and before any selection callback.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            CustomTabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(mAdapter.getPageTitle(i).toString()));
        }

        // Selection only changes the label colour: white when selected, half_apl_white otherwise;
        // reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                updateTabView(tab, true);
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {
                updateTabView(tab, false);
            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });
        //默认选中第一个
        updateTabView(tabLayout.getTabAt(0), true);
        // The app bar is hidden at full expansion and opaque at full collapse; in between the
        // alpha keeps its last value. With a scroll range of 300, an offset of 0 gives alpha 0,
        // -300 gives 1, and -150 leaves it unchanged.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    appBar.setAlpha(0);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    appBar.setAlpha(1);
                }
            }
        });
        // The total is fetched once per initView(); switching pages does not refresh it.
        loadTotalScore();
    }

    /**
     * Posts searchFlag=1, the same query the first page sends. RxResultRemoveFunction unwraps the
     * response, and only allPoints is kept for the header. No error handling is added here beyond
     * what CommonObserver does.
     */
    private void loadTotalScore() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("searchFlag", String.valueOf(1));
        RxApiClient.getInstance().getScoreApi().loadAllPointDatas(RxApiClient.getInstance().getPostQueryMap(queryMap))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<>())
                .map(new Function<IntegralListResponse, Integer>() {
                    @Override
                    public Integer apply(IntegralListResponse integralListResponse) throws Exception {
                        return integralListResponse.allPoints;
                    }
                }).subscribe(new CommonObserver<Integer>() {
            @Override
            public void onNext(Integer value) {
                super.onNext(value);
                // RxJava 2 does not allow map to emit null, so a null allPoints would end in the
                // observer's error path and never reach this line.
                tvIntegral.setText(String.valueOf(value));
            }
        });
    }

    /**
     * Both branches reset the text from tab.getText(); only the colour differs. The tab must carry
     * a custom view from getTabView(), or getCustomView() returns null.
     */
    private void updateTabView(CustomTabLayout.Tab tab, boolean isSelected) {
        TextView tabSelect = (TextView) tab.getCustomView().findViewById(R.id.tvTabText);
        if (isSelected) {
            tabSelect.setTextColor(getResources().getColor(R.color.white));
            tabSelect.setText(tab.getText());
        } else {
            tabSelect.setTextColor(getResources().getColor(R.color.half_apl_white));
            tabSelect.setText(tab.getText());
        }
    }

    /**
     * Inflating with a null parent means the layout params of the item layout's root are not
     * applied until the tab attaches the view.
     */
    private View getTabView(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tablayout_text, null);
        TextView textView = (TextView) view.findViewById(R.id.tvTabText);
        textView.setText(title);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_integral;
    }

    @Override
    public void onClick(View v) {
        // Ids other than clBack and clSign are ignored.
        switch (v.getId()) {
            case R.id.clBack:
                onBackPressed();
                break;
            case R.id.clSign:
                IntegralHelpFragment.enter(getActivity());
                break;
        }
    }

    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_getsign_help, null);
        View vClose = contentView.findViewById(R.id.ivCloseSign);

        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.color_transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ApplicationDelegate.getInstance().getDisplayWidth() * 8 / 9;
        lp.height = ApplicationDelegate.getInstance().getDisplayHeight() * 5 / 6;
        dialog.show();
    }

    /**
     * Supplies exactly three pages with fixed titles. Because of the modulo, getItem() passes only
     * 0 to 2, and newInstance() adds one, so the pages get types 1 to 3. For example, position 2
     * gives 2 % 3 = 2, which is type 3. FragmentPagerAdapter calls getItem() only when no fragment
     * exists yet for a position.
     */
    private class RewardAdapter extends FragmentPagerAdapter {
        private String[] mTitles = new String[]{"新手奖励", "培训奖励", "日常奖励"};

        public RewardAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IntegralPageFragment.newInstance(position % mTitles.length);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position % mTitles.length];
        }
    }

}
