package com.ralrelia.jewelryshopper.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view (a ListView, a WebView) between a header and a footer. Pulling down at
 * the top shows the header and, once released far enough, calls onPullDownToRefresh; pulling up at
 * the end does the same with the footer and onPullUpToRefresh. The refresh lasts until
 * onRefreshComplete is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which ends of the refreshable view may be pulled.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        /**
         * The top was pulled (or setRefreshing was called): reload from the first page.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * The end was reached: load the next page.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * A pull-down refresh has completed: the old data is to be dropped, because the reloaded
         * first page is about to be added.
         */
        void onDataRecover(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int HEADER_HEIGHT_DP = 60;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    private OnRefreshListener2<T> mOnRefreshListener;

    private int mTouchSlop;
    private int mHeaderHeight;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = Math.round(HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, mHeaderHeight, Gravity.BOTTOM, "下拉刷新", "松开刷新", "正在刷新...");
        mFooterLayout = new LoadingLayout(context, mHeaderHeight, Gravity.TOP, "上拉加载更多", "松开加载更多", "正在加载...");

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Creates the view that is wrapped. attrs are the ones given to this view in the layout.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top, so a downward drag is a pull.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the refreshable view shows its very end, so an upward drag is a pull.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /**
     * Starts a refresh from code: shows the header (the footer when the mode is PULL_FROM_END)
     * and calls the listener as a pull would.
     */
    public void setRefreshing() {
        if (!isRefreshing()) {
            startRefreshing(mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        }
    }

    /**
     * Ends the current refresh and hides the header or footer. Unless a pull-up (the next page)
     * was refreshing, the listener's onDataRecover runs, so the caller can drop the old rows
     * before adding new ones: after a pull-down, and after a load the code started itself (a
     * first page, a new sort or filter).
     */
    public void onRefreshComplete() {
        if (mState == STATE_REFRESHING) {
            onRefreshPartlyComplete();
        } else if (mOnRefreshListener != null) {
            mOnRefreshListener.onDataRecover(this);
        }
    }

    /**
     * For screens filled by several requests at once: the first answer ends the refresh (after a
     * pull-down with onDataRecover), the later ones find it ended and change nothing.
     */
    public void onRefreshPartlyComplete() {
        if (mState == STATE_REFRESHING) {
            Mode finished = mCurrentMode;
            resetState();
            if (finished == Mode.PULL_FROM_START && mOnRefreshListener != null) {
                mOnRefreshListener.onDataRecover(this);
            }
        }
    }

    /**
     * Changes the labels, typeface and image of both the header and the footer.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                mHeaderLayout.setPullLabel(pullLabel);
                mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                mHeaderLayout.setRefreshingLabel(refreshingLabel);
                mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                mHeaderLayout.setReleaseLabel(releaseLabel);
                mFooterLayout.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                mHeaderLayout.setTextTypeface(tf);
                mFooterLayout.setTextTypeface(tf);
            }

            @Override
            public void setLoadingDrawable(Drawable imageDrawable) {
                mHeaderLayout.setLoadingDrawable(imageDrawable);
                mFooterLayout.setLoadingDrawable(imageDrawable == null ? null : imageDrawable.getConstantState() != null
                        ? imageDrawable.getConstantState().newDrawable() : imageDrawable);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }
        };
    }

    /**
     * Called by subclasses when the user has scrolled to the end of the content: starts a
     * pull-up refresh if the mode allows it.
     */
    protected void onReachedEnd() {
        if (mMode.permitsPullFromEnd() && !isRefreshing() && mOnRefreshListener != null) {
            startRefreshing(Mode.PULL_FROM_END);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            mIsBeingDragged = false;
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                return (mMode.permitsPullFromStart() && isReadyForPullStart())
                        || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    pullEvent(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener != null
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(mCurrentMode);
                    } else {
                        resetState();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - mInitialMotionY;
        float dx = ev.getX() - mInitialMotionX;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                mCurrentMode = Mode.PULL_FROM_START;
                mIsBeingDragged = true;
                mInitialMotionY = ev.getY();
            } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                mCurrentMode = Mode.PULL_FROM_END;
                mIsBeingDragged = true;
                mInitialMotionY = ev.getY();
            }
        }
    }

    private void pullEvent(float y) {
        float distance = (y - mInitialMotionY) / FRICTION;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            distance = -distance;
        }
        int size = Math.max(0, Math.round(distance));
        LoadingLayout layout = getCurrentLoadingLayout();
        setLayoutSize(layout, size);
        layout.onPull(Math.min(100, size * 100 / mHeaderHeight));
        if (size >= mHeaderHeight) {
            if (mState != STATE_RELEASE_TO_REFRESH) {
                mState = STATE_RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (mState != STATE_PULL_TO_REFRESH) {
            mState = STATE_PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void startRefreshing(Mode from) {
        mCurrentMode = from;
        mState = STATE_REFRESHING;
        LoadingLayout layout = getCurrentLoadingLayout();
        setLayoutSize(layout, mHeaderHeight);
        layout.refreshing();
        if (mOnRefreshListener != null) {
            if (from == Mode.PULL_FROM_END) {
                mOnRefreshListener.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    private void resetState() {
        mState = STATE_RESET;
        mIsBeingDragged = false;
        setLayoutSize(mHeaderLayout, 0);
        setLayoutSize(mFooterLayout, 0);
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private LoadingLayout getCurrentLoadingLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private static void setLayoutSize(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * The header or footer: a spinner (or the image set through setLoadingDrawable) beside a
     * label and an optional "last updated" line. It is pinned to the edge next to the content, so
     * growing its height reveals it.
     */
    private static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        private final ImageView mImage;
        private final LoadingProgress mProgress;
        private final TextView mLabel;
        private final TextView mSubLabel;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;

        LoadingLayout(Context context, int height, int gravity, CharSequence pullLabel,
                      CharSequence releaseLabel, CharSequence refreshingLabel) {
            super(context);
            mPullLabel = pullLabel;
            mReleaseLabel = releaseLabel;
            mRefreshingLabel = refreshingLabel;
            float density = context.getResources().getDisplayMetrics().density;
            int iconSize = Math.round(24 * density);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                    gravity | Gravity.CENTER_HORIZONTAL));

            mImage = new ImageView(context);
            mImage.setVisibility(GONE);
            content.addView(mImage, new LinearLayout.LayoutParams(iconSize, iconSize));

            mProgress = new LoadingProgress(context);
            content.addView(mProgress, new LinearLayout.LayoutParams(iconSize, iconSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textsLp.leftMargin = Math.round(10 * density);
            content.addView(texts, textsLp);

            mLabel = new TextView(context);
            mLabel.setTextColor(Color.parseColor("#999999"));
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mLabel.setText(pullLabel);
            texts.addView(mLabel);

            mSubLabel = new TextView(context);
            mSubLabel.setTextColor(Color.parseColor("#999999"));
            mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            mSubLabel.setVisibility(GONE);
            texts.addView(mSubLabel);
        }

        void onPull(int percent) {
            mProgress.setProgress(percent);
        }

        void pullToRefresh() {
            mLabel.setText(mPullLabel);
        }

        void releaseToRefresh() {
            mLabel.setText(mReleaseLabel);
        }

        void refreshing() {
            mLabel.setText(mRefreshingLabel);
            mProgress.setProgress(80);
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            getSpinner().startAnimation(rotate);
        }

        void reset() {
            mImage.clearAnimation();
            mProgress.clearAnimation();
            mProgress.setProgress(0);
            mLabel.setText(mPullLabel);
        }

        private View getSpinner() {
            return mImage.getVisibility() == VISIBLE ? mImage : mProgress;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            mLabel.setText(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mSubLabel.setTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            mImage.setImageDrawable(imageDrawable);
            mImage.setVisibility(imageDrawable != null ? VISIBLE : GONE);
            mProgress.setVisibility(imageDrawable != null ? GONE : VISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }
    }
}
