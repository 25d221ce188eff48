/*
 * Shows four set training categories as swipeable tabs: initView links a ViewPager to a TabLayout
 * through a FragmentPagerAdapter built on the child fragment manager, and each page is an
 * OriginTrainSubFragment created from its position.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;

public class OriginTrainTabFragment extends BaseNewFragment {

    public static String TAG = "OriginTrainTabFragment";

    protected TabLayout mTabLayout;
    private ViewPager mPager;
    private TrainAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_origin_train_tab;
    }

    @Override
    protected void initView() {
        super.initView();
        mPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        mAdapter = new TrainAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        // setupWithViewPager fills the tabs from the adapter already set above, taking each label
        // from getPageTitle.
        mTabLayout.setupWithViewPager(mPager);
    }

    private class TrainAdapter extends FragmentPagerAdapter {

        /**
         * Both getCount and getPageTitle read this array, so its length sets the page count at
         * four.
         */
        protected String[] mTitles = {"晨光秘笈", "翡翠讲堂", "销售技巧", "寓意赏析"};

        public TrainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OriginTrainSubFragment.newInstance((position - 1) % mTitles.length);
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
