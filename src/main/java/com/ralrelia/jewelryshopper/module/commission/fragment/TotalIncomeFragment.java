/*
 * Shows accumulated income as two swipeable tabs under a visible header. The inner adapter turns
 * each pager position into an IncomeTabFragment built from a type code, and takes each tab's title
 * from a parallel array. initViews wires the pager and the tab strip together.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseFragment;

public class TotalIncomeFragment extends BaseFragment {
    private ViewPager mPager;
    private IncomeFragmentAdapter mAdapter;
    protected TabLayout mTabLayout;

    /**
     * mContents and mTitles are parallel: the entry at index i gives both the tab's type code and
     * its title. They must keep the same length and order. getCount uses mContents.length, which
     * is 2.
     */
    public class IncomeFragmentAdapter extends FragmentPagerAdapter {

        // Tab types passed to IncomeTabFragment: settled and pending income
        protected int[] mContents = new int[]{2, 3};
        protected String[] mTitles = new String[]{"已结算收入", "待结算收入"};

        public IncomeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index in range. For example, position 1 gives mContents[1 % 2]
            // = 3, the pending-income tab.
            return IncomeTabFragment.newInstance(mContents[position % mContents.length]);
        }

        @Override
        public int getCount() {
            return mContents.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position % mTitles.length];
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        mPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        // The child fragment manager is used because the tab pages are nested inside this fragment
        // rather than the activity.
        mAdapter = new IncomeFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        // The adapter must be set first, because the tab strip builds its tabs from the pager's
        // adapter and getPageTitle.
        mTabLayout.setupWithViewPager(mPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_total_income;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "累计收入";
    }


}
