/*
 * Renders the home recommendation carousel: one page presenter per promotion item, with titles
 * hidden and one shared promote listener, shown in a pager with a circle indicator. Each bind
 * builds a fresh pager adapter from those presenters and keeps the page that was showing. It also
 * reinstalls a single page-change listener that cancels autoplay while the user drags and restarts
 * it with a 3.5 second delay otherwise. The pager height is fixed once for each inflated view,
 * based on the display width.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.CommonPagerAdapter;
import com.ralrelia.jewelryshopper.listener.OnPromoteListener;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.ralrelia.jewelryshopper.widget.CarouselViewPager;
import com.ralrelia.jewelryshopper.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RecommendationPresenter implements MultiCardPresenter {

    private ViewHolder mHolder;

    /**
     * Built once in the constructor and handed to every new adapter, so the page presenters live
     * longer than any single bind.
     */
    private List<CardPresenter> presenters = new ArrayList<CardPresenter>();

    public RecommendationPresenter(List<PromotionItem> items, OnPromoteListener onPromoteListener) {
        for (PromotionItem item : items) {
            RecommendationPagePresenter presenter = new RecommendationPagePresenter(item);
            presenter.setPromoteListener(onPromoteListener);
            presenter.setTitleVisible(false);
            presenters.add(presenter);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(getLayoutId(), mHolder);
        } else {
            // The holder is stored under the layout id as key. ViewHolder also sets the plain tag,
            // so both lookups return the same holder.
            mHolder = (ViewHolder) convertView.getTag(getLayoutId());
        }

        // Read before setAdapter so the indicator can be moved back to the page that was visible
        // before the rebind.
        int currentItem = mHolder.mPager.getCurrentItem();
        CommonPagerAdapter adapter = new CommonPagerAdapter(inflater.getContext());
        adapter.addPresenters(presenters);
        mHolder.mPager.setAdapter(adapter);

        // Removes listeners left by an earlier bind of this recycled view, so cancel and restart
        // calls are not made more than once.
        mHolder.mPager.clearOnPageChangeListeners();
        mHolder.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set once the scroll state has changed; until then scrolling restarts the autoplay delay
            boolean flagInitail = false;

            // Until the first scroll-state change, scroll callbacks keep restarting the delay.
            // After it, they cancel, and restarting is left to onPageScrollStateChanged.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (flagInitail) {
                    mHolder.mPager.cancel();
                } else {
                    mHolder.mPager.startDelayed(3500L);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                flagInitail = true;
                // Dragging cancels; idle and settling both restart the 3.5 second delay.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHolder.mPager.cancel();
                } else {
                    mHolder.mPager.startDelayed(3500L);
                }
            }
        });

        mHolder.mIndicator.setViewPager(mHolder.mPager, currentItem);

        return convertView;
    }

    private static class ViewHolder {
        private CarouselViewPager mPager;
        private CirclePageIndicator mIndicator;

        public ViewHolder(View convertView) {
            mPager = (CarouselViewPager) convertView.findViewById(R.id.pager);
            mIndicator = (CirclePageIndicator) convertView.findViewById(R.id.indicator);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
            // Keeps a 750:425 ratio to the display width; for a width of 1080, the pager is 1080 /
            // 750 * 425 = 612 pixels tall.
            int height = (int) (ApplicationDelegate.getInstance().getDisplayWidth() / 750f * 425);
            if (params != null) {
                params.height = height;
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                mPager.setLayoutParams(params);
            }

            convertView.setTag(this);
        }
    }

    private int getLayoutId() {
        return R.layout.item_home_recommendation;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
