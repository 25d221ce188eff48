/*
 * Hosts a two-page ViewPager under a centered SlidingTabLayout. Page 0 is a
 * FavoriteProductListFragment and page 1 is an OrderListFragment. The fragment listens on EventBus
 * from onCreate to onDestroy. A favorite-product-changed event sets mIsFavorProductListChanged,
 * which makes the next onResume rebuild the pager and makes the adapter replace page 0 with a
 * fresh fragment. instantiateItem clears the flag once that swap is committed.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderTabFragment extends BaseNewFragment {
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_FAVORITE = 2;
    /**
     * Per-page argument strings "1" and "2". Their count sets the number of pages.
     */
    private static final String[] CONTENTS = new String[]{String.valueOf(TYPE_ORDER), String.valueOf(TYPE_FAVORITE)};
    public static String TAG = "commission";
    private OrderFragmentAdapter mAdapter;
    private SlidingTabLayout mTabLayout;
    private ViewPager mPager;

    /**
     * Set by onEvent and read by onResume and instantiateItem. It is cleared only after page 0 has
     * been replaced.
     */
    private boolean mIsFavorProductListChanged;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so a change event posted while this fragment's view
        // is gone still sets the flag.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mStateBarFixer = view.findViewById(R.id.status_bar_fix);
        // Sizes the spacer to the status bar height. The LinearLayout params require the spacer's
        // parent to be a LinearLayout.
        mStateBarFixer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getActivity())));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_commission;
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.what == MessageEvent.EVENT_FAVORITE_PRODUCT_CHANGED) {
                mIsFavorProductListChanged = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tabs and a new adapter are rebuilt only when a change was flagged. Otherwise
        // resuming keeps the existing pages.
        if (mIsFavorProductListChanged) {
            initView();
        }
    }

    @Override
    protected void initView() {
        // Records an analytics event every time the pager is built, including rebuilds from
        // onResume.
        MobclickAgent.onEvent(getActivity(), "Button_Commission");
        mRootView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.light_white, null));
        mTabLayout = (SlidingTabLayout) mRootView.findViewById(R.id.tabs);
        mTabLayout.setTabWidth(0);
        mTabLayout.setIndicatorHeight(0);
        // The tab layout's first child is cast to the LinearLayout that holds the tabs, and
        // centering it places the tabs in the middle.
        LinearLayout llt = (LinearLayout) (mTabLayout.getChildAt(0));
        llt.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        mPager = (ViewPager) mRootView.findViewById(R.id.viewpager);

        String[] mTitles = new String[]{"提单记录", "订单记录"};
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mAdapter = new OrderFragmentAdapter(getChildFragmentManager(), CONTENTS, mTitles);
        mPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mPager);
    }

    public class OrderFragmentAdapter extends FragmentPagerAdapter {
        private FragmentManager mFragmentManager;
        protected String[] mContents;
        protected String[] mTitles;

        public OrderFragmentAdapter(FragmentManager fm, String[] contents, String[] titles) {
            super(fm);
            mFragmentManager = fm;
            mContents = contents;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives a FavoriteProductListFragment. Position 1 gives
            // OrderListFragment.newInstance(CONTENTS[1 % 2]), which is newInstance("2").
            return position == 0 ? new FavoriteProductListFragment() :
                    OrderListFragment.newInstance(String.valueOf(mContents[position % mContents.length]));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base implementation reattaches any existing fragment stored under the same tag,
            // so without the swap below a flagged change would still show the old favorite list.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (mIsFavorProductListChanged && position == 0) {//需要更新提单记录界面
                // The new fragment reuses the old tag so that later instantiateItem calls find it
                // under the adapter's usual name.
                String tag = fragment.getTag();

                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.remove(fragment);
                fragment = getItem(position);//更新界面
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
                // Clearing the flag here limits each change event to a single swap.
                mIsFavorProductListChanged = false;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a data-set change treat every page as removed, so each page is
            // instantiated again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mContents.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside mTitles. With two titles, position 1 maps to 1 % 2
            // = 1.
            return mTitles[position % mTitles.length];
        }
    }
}
