/*
 * Watches a drag gesture through dispatchTouchEvent and listens for clamped vertical scrolls in
 * onOverScrolled. The two flags tie each report to one touch gesture.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when a drag pushes past the top or bottom edge. The listener
 * hears it at most once per touch gesture.
 */
public class OverScrollView extends ScrollView {

    private OverScrollListener mOverScrollListener;
    private boolean mIsDragging;
    private boolean mIsReported;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.mOverScrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // DOWN starts a gesture and re-arms the report; UP or CANCEL ends the drag, but the report
        // stays used until the next DOWN.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = true;
                mIsReported = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
            default:
                break;
        }
        // The flags are set before the event is passed on, so an overscroll caused by this same
        // event sees the current state.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY means the scroll hit the top or bottom bound. A fling that reaches an edge
        // after the finger lifts has mIsDragging false and is not reported.
        if (clampedY && mIsDragging && !mIsReported) {
            mIsReported = true;
            if (mOverScrollListener != null) {
                mOverScrollListener.onOverScroll();
            }
        }
    }

    public interface OverScrollListener {
        void onOverScroll();
    }
}
