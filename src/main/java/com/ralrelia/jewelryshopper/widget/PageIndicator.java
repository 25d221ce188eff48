package com.ralrelia.jewelryshopper.widget;

import android.support.v4.view.ViewPager;

/**
 * Page indicator bound to a ViewPager. It also receives the pager's page change events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    void setViewPager(ViewPager viewPager);


    /**
     * Like setViewPager, but starts with initialPosition selected.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the currently selected page. If the ViewPager has already been set, this call will
     * also notify the ViewPager, causing it to change the actively displayed page.</p>
     *
     * @param item Item index to select
     */

    void setCurrentItem(int item);
    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Call after the pager's adapter data changes so the indicator redraws.
     */
    void notifyDataSetChanged();
    

    
}
