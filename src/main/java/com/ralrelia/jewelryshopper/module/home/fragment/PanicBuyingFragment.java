/*
 * Shows the daily flash-sale sessions as a swipeable pager with one custom tab per PromotionItem.
 * onCreate asks MarketProvider for the sessions; the callback stores the list and, on the UI
 * thread, toggles the empty view and builds the adapter and tabs. Each tab's label comes from the
 * item's server time advanced by the device clock. A CountDownTimer per phase moves the pager when
 * a sale opens and drops the tab when it closes. The fragment and its adapter share one items
 * list, so a removal is seen by both, and onDestroy cancels the timers.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.provider.MarketProvider;
import com.ralrelia.jewelryshopper.util.TimeUtil;
import com.ralrelia.jewelryshopper.widget.FixedSlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 疯狂抢购
 */
public class PanicBuyingFragment extends BaseFragment implements
        MarketProvider.PanicTabsCallBack {

    private FixedSlidingTabLayout mScrollableTabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View mEmptyView;
    /**
     * Set by onPanicTabsFetch and handed to the adapter by reference, so removeItem's deletions
     * also change the adapter's count; null until the fetch returns.
     */
    private List<PromotionItem> items;
    /**
     * Holds the most recently started countdown. onDestroy cancels every started one.
     */
    protected CountDownTimer timer;
    /**
     * Grows by one for each phase timer started in updateTabView and is only cleared in onDestroy.
     */
    private final List<CountDownTimer> timers = new ArrayList<CountDownTimer>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketProvider mProvider = new MarketProvider();
        // The answer comes back through onPanicTabsFetch or onError; both hand their UI work to
        // the main thread rather than using the caller's thread.
        mProvider.getPanicBuyingTabs(0, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_panic_buying;
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        mScrollableTabLayout = (FixedSlidingTabLayout) mRootView.findViewById(R.id.scrollable_tab);
        mEmptyView = mRootView.findViewById(R.id.ll_empty_view);
        mRootView.findViewById(R.id.ll_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "daily_panic_buying_page");
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_everyday_panic_buying);
    }

    @Override
    public void onError(String errorMessage) {
        showToastInThread(errorMessage);
    }

    @Override
    public void onPanicTabsFetch(final List<PromotionItem> items) {
        this.items = items;
        // A detached fragment has no activity, so the list is kept but no views are built.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideOrShowEmptyView();
                    setupTabs(items);
                }
            });
        }
    }

    protected void setupTabs(List<PromotionItem> products) {
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager());
        pagerAdapter.setItems(products);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built on demand through this callback; selection only recolours the title and
        // subtitle, white when selected and the unselected colour otherwise.
        mScrollableTabLayout.setCreateTabListener(new FixedSlidingTabLayout.ISlidingTabLayoutCallback() {
            @Override
            public View createTab(int position) {
                return getTabView(position);
            }

            @Override
            public void onTabSelect(View selectTab, boolean isSelect) {
                if(selectTab != null) {
                    TextView titleTextView = (TextView) selectTab.findViewById(R.id.tv_title);
                    TextView subtitleTextView = (TextView) selectTab.findViewById(R.id.tv_subtitle);
                    if (isSelect) {
                        int textColor = ResourcesCompat.getColor(selectTab.getResources(), R.color.white, null);
                        titleTextView.setTextColor(textColor);
                        subtitleTextView.setTextColor(textColor);
                    } else {
                        int textColor = ResourcesCompat.getColor(selectTab.getResources(), R.color.pannic_lable_unselect, null);
                        titleTextView.setTextColor(textColor);
                        subtitleTextView.setTextColor(textColor);
                    }
                }
            }
        });
        mScrollableTabLayout.setViewPager(viewPager);
        // setCurrentView runs 30 ms later on this thread's looper, after the tab layout has had a
        // chance to add the children it then reads with getChildAt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentView();
            }
        }, 30);
    }

    public View getTabView(final int index) {
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, null);
        TextView titleTextView = (TextView) tabView.findViewById(R.id.tv_title);
        TextView subtitleTextView = (TextView) tabView.findViewById(R.id.tv_subtitle);
        PromotionItem item = items.get(index);
        updateTabView(titleTextView, subtitleTextView, item, index);
        return tabView;
    }

    public void updateTabView(final TextView titleTextView, final TextView subtitleTextView, final PromotionItem item, final int index) {
        if(item != null) {
            long currentTime = item.serverTime;
            long startTime = item.startTime;
            long endTime = item.endTime;
            // Estimates the server time now as serverTime plus device time elapsed since
            // lastElapsedRealtime; serverTime 10,000, lastElapsedRealtime 5,000 and
            // elapsedRealtime now 8,000 give 13,000.
            currentTime += SystemClock.elapsedRealtime() - item.lastElapsedRealtime;
            if (startTime > 0 && endTime > 0) {
                if (currentTime < startTime) {
                    setPreSaleView(currentTime, startTime, subtitleTextView);
                    // state 10 marks a started pre-sale timer, so building this tab view again
                    // does not start a second countdown for the same phase.
                    if(item.state != 10){
                        item.state = 10;
                        // Runs until the start time: with start 20,000 and current 13,000 it lasts
                        // 7,000 ms. onTick is empty, so only onFinish has an effect.
                        timer = new CountDownTimer(startTime - currentTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // When the sale starts, the pager moves to this tab's current
                                // position.
                                if(viewPager != null){
                                    viewPager.setCurrentItem(items.indexOf(item));
                                }
                                // Re-running after the start lands in the on-sale branch, which
                                // sets state 11 and starts the closing timer.
                                updateTabView(titleTextView, subtitleTextView, item, index);
                            }
                        };
                        timer.start();
                        timers.add(timer);
                    }
                } else if (currentTime >= startTime && currentTime < endTime) {
                    setOnSaleView(subtitleTextView);
                    // state 11 guards the on-sale timer the same way state 10 guards the pre-sale
                    // one.
                    if(item.state != 11){
                        item.state = 11;
                        timer = new CountDownTimer(endTime - currentTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // When the sale ends, the tab is dropped at the item's
                                // current index.
                                removeItem(items.indexOf(item));
                            }
                        };
                        timer.start();
                        timers.add(timer);
                    }
                } else {
                    // An ended session is removed from a message posted to the tab layout's queue,
                    // so the removal runs after the current tab creation returns rather than
                    // inside it.
                    mScrollableTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            removeItem(items.indexOf(item));
                        }
                    });
                }
            }
            // Whatever branch ran, including items whose start or end is not positive, the title
            // shows the start time as hours and minutes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date(item.startTime);
            titleTextView.setText(dateFormat.format(date));
        }
    }

    protected void removeItem(int index){
        // The tab view, the list entry and the adapter are changed in that order; any exception is
        // caught and ignored, and the steps after the failing one are skipped.
        try{
            mScrollableTabLayout.removeViewAt(index);
            items.remove(index);
            // Runs after the list shrank, so the pager's page count matches the remaining tabs
            // again.
            pagerAdapter.notifyDataSetChanged();
            hideOrShowEmptyView();
        } catch (Exception ex){

        }
    }

    protected void hideOrShowEmptyView(){
        mEmptyView.setVisibility(items == null || items.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    public void setPreSaleView(long currentTime, long startTime, TextView subtitleTextView) {
        if(TimeUtil.isTomorrow(currentTime, startTime)) {
            subtitleTextView.setText(getString(R.string.label_tomorrow_panic));
        } else {
            subtitleTextView.setText(getString(R.string.label_next_issue));
        }
    }

    public void setOnSaleView(TextView subtitleTextView) {
        subtitleTextView.setText(ApplicationDelegate.getInstance().getApplication().getString(R.string.label_already_panic));
    }

    /**
     * Selects the last session that has already started: the scan stops at the first item whose
     * start is still ahead and steps back one. With starts 9:00, 12:00 and 15:00 and the time
     * 13:00 it stops at index 2 and picks 1; before 9:00 it gets -1, clamped to 0; after 15:00 it
     * keeps the last index.
     */
    public void setCurrentView(){
        if(items != null && items.size() > 0){
            int currenIndex = items.size() - 1;
            for(int index = 0; index < items.size(); index ++){
                PromotionItem item = items.get(index);
                long startTime = item.startTime;
                long currentTime = item.serverTime;
                currentTime += SystemClock.elapsedRealtime() - items.get(index).lastElapsedRealtime;
                if(currentTime < startTime){
                    currenIndex = index - 1;
                    break;
                }
            }
            if(currenIndex < 0){
                currenIndex = 0;
            }
            viewPager.setCurrentItem(currenIndex, true);
            // The select callback is called directly, so the chosen tab gets the selected colours
            // at once.
            mScrollableTabLayout.getCreateTabListener().onTabSelect(mScrollableTabLayout.getChildAt(currenIndex), true);
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cancelling stops pending onFinish calls, which would otherwise touch viewPager and the
        // tab layout after the fragment is gone.
        for (CountDownTimer t : timers) {
            t.cancel();
        }
        timers.clear();
        ApplicationDelegate.unbindDrawables(mBaseRootView);
        super.onDestroy();
        System.gc();
    }

    /**
     * Serves one PanicBuyingPageFragment per item, passing the item as a Serializable argument.
     */
    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<PromotionItem> items;

        public SimpleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<PromotionItem> items) {
            this.items = items;
        }

        @Override
        public Fragment getItem(int index) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.ralrelia.jewelryshop.Data", items.get(index));
            return PanicBuyingPageFragment.getInstance(bundle);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which keeps the pages in step after removeItem.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names its cached fragments by this id, so using activeId keeps
            // a page tied to its session after an earlier item is removed.
            return items.get(position).activeId;
        }
    }
}
