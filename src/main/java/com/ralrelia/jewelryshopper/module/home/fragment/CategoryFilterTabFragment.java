/*
 * Shows a FilterItem as a tabbed pager with one tab per entry of its child array. onCreate reads
 * the item and the starting tab from the arguments. initViews finds the pager and tab bar and then
 * calls setupPager, so the views must exist before the adapter is bound. Each page is a
 * CategoryFilterFragment that gets the result of the item's cloneSelf, with shape taken from that
 * tab's sub-filter. The screen title is the item's showName.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;

public class CategoryFilterTabFragment extends BaseFragment {
    protected FilterItem mItem;
    protected int mCurrentItem;
    private ViewPager mPager;
    private TabLayout mScrollableTabLayout;
    protected SimpleFragmentPagerAdapter mAdapter;

    /**
     * index is the tab selected first, stored under "number".
     */
    public static void enter(Context context, FilterItem item, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("number", index);
        bundle.putSerializable("com.ralrelia.jewelryshop.FilterItem", item);
        CommonFragmentActivity.enter(context, CategoryFilterTabFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // getInt gives 0 when the key is absent, so the first tab opens.
            mCurrentItem = args.getInt("number");
            mItem = (FilterItem) args.getSerializable("com.ralrelia.jewelryshop.FilterItem");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category_filter_tab;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mScrollableTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);

        setupPager();
    }

    @Override
    protected boolean isHeaderLineVisible() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return mItem.showName;
    }

    private void setupPager() {
        mAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager());
        // If child is null, getCount reports 0 pages.
        mAdapter.setItems(mItem.child);

        mPager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        mScrollableTabLayout.setupWithViewPager(mPager);
        // ViewPager clamps an index outside the page range to the nearest valid page.
        mPager.setCurrentItem(mCurrentItem);
    }

    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        private FilterItem.SubFilter[] items;

        public SimpleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(FilterItem.SubFilter[] items) {
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            final Bundle args = new Bundle();
            final FilterItem.SubFilter filter = items[position];
            // Each page gets its own cloneSelf result, so setting shape for one tab is not done on
            // mItem itself.
            final FilterItem item = mItem.cloneSelf();
            // A null sub-filter leaves the cloned item's shape as it was.
            if (filter != null) {
                item.shape = filter.shape;
            }
            args.putSerializable("com.ralrelia.jewelryshop.FilterItem", item);

            final CategoryFilterFragment fragment = new CategoryFilterFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final FilterItem.SubFilter item = items[position];
            // A null entry gets a fixed fallback label instead of its showName.
            return item == null ? "未知" : item.showName;
        }

        @Override
        public int getItemPosition(Object object) {
            // With POSITION_NONE, notifyDataSetChanged makes the pager remove and re-add every
            // page instead of keeping their positions.
            return POSITION_NONE;
        }
    }
}
