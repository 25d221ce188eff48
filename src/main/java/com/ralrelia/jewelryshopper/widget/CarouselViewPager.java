package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns its own pages. After start() it moves to the next page every 3.5 seconds
 * and wraps from the last page back to the first. cancel() stops it, and startDelayed() restarts
 * the wait with a given delay.
 */
public class CarouselViewPager extends ViewPager {

    private static final long INTERVAL = 3500L;

    private final Runnable mNextPageRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            startDelayed(INTERVAL);
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        startDelayed(INTERVAL);
    }

    /**
     * Any pending turn is dropped, so the next page comes delayMillis from now.
     */
    public void startDelayed(long delayMillis) {
        removeCallbacks(mNextPageRunnable);
        postDelayed(mNextPageRunnable, delayMillis);
    }

    public void cancel() {
        removeCallbacks(mNextPageRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }
}
