package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Scroll container whose header grows while the content is pulled down from the top, and springs
 * back when the finger lifts. The header is the first child of the container's single child
 * (the usual vertical LinearLayout or ConstraintLayout holding the page).
 */
public class PullZoomView extends OverScrollView {

    /**
     * The header grows by half of the finger's travel.
     */
    private static final float PULL_RATIO = 0.5f;

    private OnPullZoomListener mOnPullZoomListener;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mIsZooming;
    private View mZoomView;
    private int mOriginHeight;
    private int mOriginParamHeight;

    public PullZoomView(Context context) {
        this(context, null);
    }

    public PullZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public PullZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        this.mOnPullZoomListener = listener;
    }

    private View getZoomView() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                return content.getChildAt(0);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag at the very top belongs to the zoom, even when the content is
                // too short to scroll and the ScrollView would leave the touch to its children.
                if (getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop && getZoomView() != null) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - mDownY;
                if (!mIsZooming && getScrollY() == 0 && distance > mTouchSlop) {
                    startZoom();
                    // The zoom measures from here, so the header does not jump by the slop.
                    mDownY = ev.getY();
                    distance = 0;
                }
                if (mIsZooming) {
                    if (distance <= 0) {
                        resetZoomView();
                        mIsZooming = false;
                        // Dragging back past the start hands the touch to normal scrolling,
                        // which starts measuring from here.
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(down);
                        down.recycle();
                        return true;
                    }
                    setZoomHeight(mOriginHeight + (int) (distance * PULL_RATIO));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsZooming) {
                    mIsZooming = false;
                    resetZoomView();
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onZoomFinish();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startZoom() {
        mZoomView = getZoomView();
        if (mZoomView == null) {
            return;
        }
        mOriginHeight = mZoomView.getHeight();
        mOriginParamHeight = mZoomView.getLayoutParams().height;
        mIsZooming = true;
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams params = mZoomView.getLayoutParams();
        params.height = height;
        mZoomView.setLayoutParams(params);
        if (mOnPullZoomListener != null) {
            mOnPullZoomListener.onPullZoom(mOriginHeight, height);
        }
    }

    private void resetZoomView() {
        if (mZoomView != null) {
            ViewGroup.LayoutParams params = mZoomView.getLayoutParams();
            params.height = mOriginParamHeight;
            mZoomView.setLayoutParams(params);
        }
    }

    /**
     * Both callbacks do nothing by default, so a listener overrides only what it needs.
     */
    public static class OnPullZoomListener {

        /**
         * Called on each move of a pull, with the header's resting and current heights in px.
         */
        public void onPullZoom(int originHeight, int currentHeight) {
        }

        /**
         * Called once the finger lifts and the header is back at its resting height.
         */
        public void onZoomFinish() {
        }
    }
}
