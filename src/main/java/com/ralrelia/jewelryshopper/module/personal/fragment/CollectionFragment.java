/*
 * Hosts a two-tab pager: the first tab lists the user's favorite products and the second shows
 * share records, with the tab strip following the pager. On a favorite-product change event from
 * the EventBus, the fragment only sets a flag. On the next resume it rebuilds the tabs and pager,
 * and the adapter replaces the first tab's fragment with a new one and clears the flag.
 * Registration starts in onCreate and ends in onDestroy, so events are also recorded while the
 * screen is in the background.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectionFragment extends BaseNewFragment {

    public static String TAG = "commission";
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_FAVORITE = 2;

    /**
     * Only this array's length is used, by getCount, so it fixes the page count at two.
     */
    private static final String[] CONTENTS = {String.valueOf(TYPE_ORDER), String.valueOf(TYPE_FAVORITE)};

    private CollectionAdapter mAdapter;
    private SlidingTabLayout mTabLayout;
    private ViewPager mPager;
    /**
     * Set by a favorite-change event and cleared by the adapter once page 0 has been replaced.
     * While it is true, each onResume rebuilds the tabs.
     */
    private boolean mIsFavorProductListChanged;

    public static void enter(Context context) {
        CommonFragmentActivity.start(context, CollectionFragment.class.getName(), new Bundle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_collect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * May arrive while the fragment is not visible, so it only records the change and leaves the
     * reload to onResume.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        if (event.what == MessageEvent.EVENT_FAVORITE_PRODUCT_CHANGED) {
            mIsFavorProductListChanged = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs again only after a change event, setting a new adapter on the same pager.
        if (mIsFavorProductListChanged) {
            initView();
        }
    }

    @Override
    protected void initView() {
        getToolbarBuilder().showLeft(true).withTitle("收藏").show();

        mRootView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.light_white, null));

        mTabLayout = (SlidingTabLayout) mRootView.findViewById(R.id.tabs);
        mTabLayout.setTabWidth(0);
        mTabLayout.setIndicatorHeight(0);

        // The strip's first child is cast to the LinearLayout that holds the tabs; centering it
        // places the tabs in the middle.
        LinearLayout layout = (LinearLayout) mTabLayout.getChildAt(0);
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        mPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        // Titles pair with CONTENTS by index. getPageTitle wraps with a modulo, so a shorter title
        // array would repeat.
        String[] mTitles = {"我的收藏", "分享记录"};
        mAdapter = new CollectionAdapter(getChildFragmentManager(), CONTENTS, mTitles);
        mPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mPager);
    }

    /**
     * Pages come from getItem and are later found again by tag through FragmentPagerAdapter.
     * instantiateItem swaps the cached favorites page while the flag is set.
     */
    public class CollectionAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        protected String[] mContents;
        protected String[] mTitles;

        public CollectionAdapter(FragmentManager fm, String[] contents, String[] titles) {
            super(fm);
            mFragmentManager = fm;
            mContents = contents;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the favorites list; every other position is the share records.
            return position == 0 ? new CollectionListFragment() : ShareListRecordsFragment.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, or a new one
            // from getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replace the favorites page with a fresh instance after the list changed
            if (mIsFavorProductListChanged) {
                // Only the favorites page is swapped. The old fragment's tag is reused so
                // FragmentPagerAdapter finds the new fragment under the same tag afterwards.
                if (position == 0) {
                    String tag = fragment.getTag();
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.remove(fragment);
                    fragment = getItem(position);
                    ft.add(container.getId(), fragment, tag);
                    ft.attach(fragment);
                    ft.commit();

                    // Cleared here so later instantiations and resumes reuse the new fragment.
                    mIsFavorProductListChanged = false;
                }
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are destroyed and instantiated again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Two pages, one per CONTENTS entry.
            return mContents.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position % mTitles.length];
        }
    }
}
