/*
 * Top-level training tab: a two-page ViewPager showing the stage list and an
 * OriginTrainTabFragment, kept in step with a radio group in both directions. onViewCreated sizes
 * a spacer view to the status bar height, and initView wires the adapter and both listeners. A Q&A
 * entry logs an analytics event and then opens a web page built from the current user's ids.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.model.User;
import com.umeng.analytics.MobclickAgent;

public class TabTrainMainFragment extends BaseNewFragment implements View.OnClickListener {
    public static String TAG="Course";

    @BindView(R.id.pager)
    ViewPager mPager;

    @BindView(R.id.rgTrain)
    RadioGroup mRadioGroup;

    @BindView(R.id.llAnswer)
    View llAnswer;
    private ProductFragmentAdapter mAdapter;



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_trainonline;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mStateBarFixer = view.findViewById(R.id.status_bar_fix);
        // The spacer takes the full width and the status bar height, so the content below it
        // starts under the status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getActivity()));
        mStateBarFixer.setLayoutParams(layoutParams);

    }

    @Override
    protected void initView() {

        super.initView();
        llAnswer.setOnClickListener(this);
        // Uses the child fragment manager because the pages live inside this fragment.
        mAdapter = new ProductFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Any checked id other than rb_train selects page 1.
                    if (checkedId == R.id.rb_train) {
                        mPager.setCurrentItem(0);
                    } else {
                        mPager.setCurrentItem(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The two listeners call each other, but the loop ends because
                    // RadioGroup.check does nothing for an id that is already checked, and
                    // ViewPager only reports a page change when the page actually changes.
                    if (position == 0) {
                        mRadioGroup.check(R.id.rb_train);
                    } else {
                        mRadioGroup.check(R.id.rb_story);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    protected boolean isHeaderVisible() {
        // Hides the base class header.
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llAnswer:
                // Logs the analytics event before opening the page.
                MobclickAgent.onEvent(getActivity(),"click_answer");
                User user = ApplicationDelegate.getInstance().getUser();
                // Fills the host, then the user's userId, mid and shoperId, in that order.
                String url = String.format(getString(R.string.format_train_answer), "https://www.shop.example", user.userId, user.mid, user.shoperId);
                CommonWebPageFragment.enter(v.getContext(), url, "留言问答");
                break;
            default:
                break;
        }

    }

    /**
     * Inner class, so each instance holds a reference to this fragment.
     */
    public class ProductFragmentAdapter extends FragmentPagerAdapter {


        public ProductFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * 获取每一个Fragment
         *
         * @param position
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager has no fragment for the
            // position yet, so a new page is built only the first time it is needed.
            return position == 0 ? new TrainStageFragment() : new OriginTrainTabFragment();
        }

        /**
         * 获取页的个数
         *
         * @return
         */
        @Override
        public int getCount() {
            // Must stay at two so it matches the two radio buttons the listeners map to pages 0
            // and 1.
            return 2;
        }


    }
}
