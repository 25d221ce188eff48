/*
 * Base for tabbed screens built from a TabLayout and a ViewPager. initViews finds the views and
 * routes empty-view clicks to an overridable hook. A subclass fills mTitles and calls setupPager,
 * which makes an adapter on the child fragment manager whose page count comes from mTitles and
 * whose pages come from getFragmentItem. The adapter replaces every instantiated page with a
 * freshly built fragment under the same tag.
 */
package com.ralrelia.jewelryshopper.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.R;

import java.util.List;

public abstract class BasePagerFragment extends BaseFragment {
    protected ViewPager mPager;
    protected View mEmptyLayout;
    protected List<String> mTitles;
    protected BaseFragmentAdapter mAdapter;
    protected TabLayout mTabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_pager;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        mPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        mEmptyLayout = mRootView.findViewById(R.id.ll_empty_view);
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyViewClick(v);
            }
        });
    }

    protected void onEmptyViewClick(View v) {

    }


    /**
     * The adapter is built on getChildFragmentManager(), this fragment's own manager. Tabs are
     * linked only when the pager view exists.
     */
    protected void setupPager() {
        mAdapter = new BaseFragmentAdapter(getChildFragmentManager());

        if (mPager != null) {
            mPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mPager);
        }
    }

    /**
     * Called through getItem both on first creation and again by instantiateItem each time that
     * position is instantiated.
     */
    protected abstract Fragment getFragmentItem(int position);
    public class BaseFragmentAdapter extends FragmentPagerAdapter {
        private FragmentManager mFragmentManager;
        public BaseFragmentAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentItem(position);
        }

        @Override
        public int getCount() {
            // Page count follows mTitles as it is now, and null gives zero pages; getPageTitle
            // indexes the same list, so tab labels line up with pages.
            return mTitles == null ? 0 : mTitles.size();
        }

        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        /**
         * super returns the fragment already registered under this position's tag, or a new one
         * from getItem. That fragment is then removed, and a new getItem result is added into the
         * pager container under the same tag and attached, all in one committed transaction.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            //first get the current tag
            String tag = fragment.getTag();

            //now, remove that fragment
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(fragment);

            // Re-instantiate the fragment for this position and add it under the same tag
            fragment = getItem(position);
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commit();
            return fragment;
        }
    }
}
