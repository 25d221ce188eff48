/*
 * Runs onNoDoubleClick for the first click and after that only when at least MIN_CLICK_DELAY_TIME
 * ms have passed since the last accepted click. Clicks at 0, 600 and 1100 ms: only 0 and 1100
 * pass.
 */
package com.ralrelia.jewelryshopper.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：a click within one second of the last accepted one is ignored.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long mLastClickTime;
    private boolean mClicked;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // mClicked lets the very first click through whatever the clock reads. Rejected clicks
        // leave mLastClickTime unchanged.
        if (!mClicked || now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mClicked = true;
            mLastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
