/*
 * Keeps a horizontal strip of page tabs in step with a ViewPager and keeps the selected tab
 * centred. setViewPager builds one tab per adapter page and registers a page listener. onLayout
 * places the tabs in a row and records a widened hit rectangle for each in content coordinates. A
 * horizontal drag on the strip scrolls it and fake-drags the pager. On release the strip snaps to
 * the tab under its centre and selects that page. Page changes coming back from the pager recolour
 * the tabs, animate the strip through the OverScroller and computeScroll, and report what caused
 * the change.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;

import java.util.ArrayList;
import java.util.List;

public class FixedSlidingTabLayout extends ViewGroup {
    /**
     * Index of the highlighted tab; it also indexes mChildrenRectList and is kept equal to the
     * pager's current item on layout and on page selection.
     */
    private int mCurrentTabIndex = -1;

    /**
     * One rectangle per child position in content (scrolled) coordinates. Each is wider than its
     * tab by half of mTabDistance on both sides, so neighbouring rectangles meet edge to edge and
     * leave no gap between tabs.
     */
    private List<Rect> mChildrenRectList;

    private ViewPager mViewPager;
    private int mTouchSlop;
    private float mDownX;
    private boolean mIsScrolling;
    /**
     * Finger X at the previous move event, so each ACTION_MOVE in onTouchEvent scrolls by the step
     * since then rather than since the down event.
     */
    private float mStartScrollX;
    private ISlidingTabLayoutCallback mCreateTabListener;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private OverScroller mScroller;
    /**
     * Largest scrollX allowed while dragging; it puts the last tab at the centre of the strip. The
     * left limit is 0, where the first tab is centred.
     */
    private int mRightScrollLimitX;
    private int mLeftScrollLimitX;
    private int mLastTouchX;
    private int mLastTouchY;
    /**
     * Becomes true once a move is mostly horizontal and beyond the touch slop; dispatchTouchEvent
     * passes it to the parent on every later move.
     */
    private boolean mIsDisallowIntercept = false;
    private OnItemChangeListener mOnItemChangeListener;
    /**
     * Extra horizontal space added before each tab, read from the view's styleable attributes;
     * defaults to 0.
     */
    private float mTabDistance;
    /**
     * Cause flags read by onPageSelected to pick the selectBy value for OnItemChangeListener. A
     * scroll takes priority over a click.
     */
    private boolean mIsChangedByScroll;
    private boolean mIsChangedByClickTab;
    /**
     * Content X of the first tab's centre. Adding scrollX to it gives the content point under the
     * strip's centre, which calculateCurrentTabIndex uses.
     */
    private int mContentScrolledDeltaX;

    public FixedSlidingTabLayout(Context context) {
        this(context, null);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mScroller = new OverScroller(context);

        // The paging touch slop is the distance a finger must travel before a move counts as a
        // drag rather than a tap on a tab.
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();

        mChildrenRectList = new ArrayList<>();
        mCurrentTabIndex = 0; // 默认选中第一个

        setClickable(true);

        if (null != attrs) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FixedSlidingTabLayout, 0, 0);
            try {
                // Index 0 is the first attribute of the FixedSlidingTabLayout styleable; the typed
                // array is recycled in finally even if the read throws.
                mTabDistance = typedArray.getDimension(0, 0.0f);
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.mOnItemChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The strip's own size comes from the specs. Each visible child is then measured against
        // the full specs with no used space, so tabs never shrink to share the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childViewCount = getChildCount();
        for (int i = 0; i < childViewCount; ++i) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Resets the hit rectangles to one empty Rect per child; onLayout fills them and adds more
        // if children were added since.
        mChildrenRectList.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            mChildrenRectList.add(new Rect());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childViewCount = getChildCount();

        // Starts half a screen in, minus one tab gap and half the first tab's width. After the
        // loop adds the gap back, the first tab is centred at scrollX 0.
        int x = getPaddingLeft() + getWidth() / 2 - (int) mTabDistance; // 最左边位置
        View firstChild = getChildAt(0);
        if (null != firstChild) {
            x -= firstChild.getMeasuredWidth() / 2;
        }
        mLeftScrollLimitX = 0;
        int y = getPaddingTop(); // 最上边位置

        for (int i = 0; i < childViewCount; ++i) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
                final int width = childView.getMeasuredWidth();
                final int height = childView.getMeasuredHeight();

                int top = y + lp.topMargin;
                int bottom = top + height;
                int right = -getPaddingRight();
                // Worked example: width 1000, no padding or margins, gap 20, tabs 200 wide. x
                // starts at 380, so tab 0 spans 400..600 with hit rect 390..610 (centre 500). Tab
                // 1 spans 620..820 with hit rect 610..830.
                x += lp.leftMargin + (int) mTabDistance;
                right += (x + width - lp.rightMargin);

                childView.layout(x, top, right, bottom);
                // mChildrenRectList中的触摸区域比view实际的位置左右各多出mTabDistance/2
                if (mChildrenRectList.size() - 1 < i) {
                    mChildrenRectList.add(new Rect());
                }
                int rectLeftX = x - lp.leftMargin - (int) mTabDistance / 2;
                int rectRightX = right + lp.rightMargin + (int) mTabDistance / 2;
                mChildrenRectList.get(i).set(rectLeftX, top, rectRightX, bottom);

                if (i == 0) {
                    // 第一个tab区域的中心点，用于由scrollX换算出当前居中位置
                    mContentScrolledDeltaX = (rectLeftX + rectRightX) / 2;
                }

                if (i == childViewCount - 1) {
                    // 参见mContentScrolledDeltaX，此处用于判断右极限
                    mRightScrollLimitX = right - getWidth() / 2 - width / 2;
                }

                x = right + lp.rightMargin;
            }
        }

        if (null != mViewPager) {
            // Re-reads the pager's page on every layout so the strip is always recentred on the
            // real current page after a size or content change.
            mCurrentTabIndex = mViewPager.getCurrentItem();
        }

        if (childViewCount != 0) {
            Rect rect = mChildrenRectList.get(mCurrentTabIndex);
            // scrollBy(-deltaX) sets scrollX to rectCentre - width/2. For tab 1 above this is 720
            // - 500 = 220, and for tab 0 it is 0.
            final int deltaX = getScrollX() + getWidth() / 2 - (rect.left + rect.right) / 2;
            scrollBy(-deltaX, 0);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the intercept and touch handlers for every event. Its job is to decide
        // whether the parent may steal the gesture, and to snap when the finger is lifted above or
        // below the strip.
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = (int) ev.getX();
                mLastTouchY = (int) ev.getY();
                // 通知父容器不要拦截事件
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                int dx = x - mLastTouchX;
                int dy = y - mLastTouchY;
                // Only a move that is more horizontal than vertical and longer than the slop
                // claims the gesture. A vertical move still lets a scrolling parent take over.
                if (Math.abs(dy) < Math.abs(dx) && Math.abs(dx) > mTouchSlop) {
                    // 横向滑动时不让父容器拦截
                    mIsDisallowIntercept = true;
                    mIsChangedByScroll = true; // 拖动后被认为是自由滚动中改变的页面
                }

                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(mIsDisallowIntercept);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsDisallowIntercept && mIsScrolling) {
                    // 抬起位置在本控件上下范围之外时，滚动到最近的tab并切换页面
                    int currentY = (int) ev.getY();
                    // Only a release with Y outside 0..getHeight() snaps here.
                    if (currentY <= getHeight() && currentY >= 0) {
                        break;
                    }
                    int currentScrollX = getScrollX();
                    int currentTabIndex = calculateCurrentTabIndex(currentScrollX);
                    Rect rect = mChildrenRectList.get(currentTabIndex);
                    // Same centring formula as scrollToTab: animates from the current scrollX so
                    // the chosen tab's hit rectangle is centred, then asks the pager to show that
                    // page.
                    final int deltaX = getWidth() / 2 + currentScrollX - (rect.left + rect.right) / 2;

                    mScroller.startScroll(currentScrollX, 0, -deltaX, 0);
                    invalidate();

                    mIsChangedByScroll = false;
                    mViewPager.setCurrentItem(currentTabIndex);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;

        int action = MotionEventCompat.getActionMasked(ev);
        // Up or cancel ends any drag, so the next gesture starts with taps reaching the tabs
        // again.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the scroll.
            mIsScrolling = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartScrollX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向移动超过touchSlop后才拦截
                if (mIsScrolling) {
                    isIntercept = true;
                    break;
                }

                // Distance is measured from the down position. Until it passes the slop, events go
                // to the child tab so its click listener can fire. After that this group takes
                // every move of the gesture.
                final int dx = (int) Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop) {
                    mIsScrolling = true;
                    isIntercept = true;
                }
                break;
        }

        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before setViewPager has added tabs and a layout has filled the rectangles, touches are
        // declined so they pass to the parent.
        if (null == mViewPager || getChildCount() == 0 || mChildrenRectList.size() == 0) {
            return false;
        }

        int action = MotionEventCompat.getActionMasked(ev);
        boolean bReturn = super.onTouchEvent(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mIsChangedByScroll = true; // 拖动后被认为是自由滚动中改变的页面
                // 本控件的滑动关联viewpager的滑动
                float nowX = ev.getX();
                // A finger moving left gives a positive delta and a larger scrollX. The two
                // branches above clamp scrollX to 0..mRightScrollLimitX, and while clamped the
                // pager is not dragged.
                float deltaX = mStartScrollX - nowX;

                int nowSX = getScrollX();
                if ((nowSX + deltaX) < -mLeftScrollLimitX) { //处理左边界
                    scrollTo(-mLeftScrollLimitX, 0);
                } else if ((nowSX + deltaX) > mRightScrollLimitX) { //处理右边界
                    scrollTo(mRightScrollLimitX, 0);
                } else {
                    scrollBy((int) deltaX, 0);
                    // 调用viewPager的fakeDragBy方法，会触发viewPage的onPageScrolled、onPageSelected等一系列的事件回调
                    if (mViewPager.isFakeDragging() || mViewPager.beginFakeDrag()) {
                        Rect currentRect = mChildrenRectList.get(mCurrentTabIndex);

                        float pageWidth = mViewPager.getWidth();
                        float viewWidth = currentRect.right - currentRect.left;
                        // Scales the strip movement so that moving one tab rectangle drags the
                        // pager one page. For example, pager 1080, rect 220 and a delta of 11 give
                        // fakeDragBy(-54).
                        float ratioWH = pageWidth / viewWidth;

                        mViewPager.fakeDragBy(-(deltaX * ratioWH));
                    }
                }

                mIsScrolling = true;
                mStartScrollX = nowX;
                bReturn = true;

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the fake drag so the pager settles on its own before the strip snaps it to
                // the tab under the centre.
                if (mViewPager.isFakeDragging()) {
                    mViewPager.endFakeDrag();
                }

                if (mIsScrolling) {
                    int currentScrollX = getScrollX();
                    int currentTabIndex = calculateCurrentTabIndex(currentScrollX);
                    Rect rect = mChildrenRectList.get(currentTabIndex);
                    // The index comes from calculateCurrentTabIndex. The pager is then set to it,
                    // which fires onPageSelected, and the scroll flag is cleared only after that
                    // call.
                    final int scrollDeltaX = getWidth() / 2 + currentScrollX - (rect.left + rect.right) / 2;
                    mScroller.startScroll(currentScrollX, 0, -scrollDeltaX, 0);
                    invalidate();

                    mViewPager.setCurrentItem(currentTabIndex);
                    mIsScrolling = false;
                    mIsChangedByScroll = false;
                }

                bReturn = true;
                break;
        }

        return bReturn;
    }

    public void setViewPager(ViewPager viewPager) {
        final Context context = getContext();
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new InternalViewPagerListener());

        PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        // All tabs are given this single params object: full height, and width one fifth of the
        // display width, so about five tabs fit across a full-width strip.
        MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width=(ApplicationDelegate.getInstance().getDisplayWidth() / 5);

        for (int i = 0, count = adapter.getCount(); i < count; ++i) {
            // The custom tab callback must be set before this call to take effect. Without it each
            // tab is a TextView titled from the adapter, and only the pager's current page starts
            // white.
            if (null == mCreateTabListener) {
                TextView tabView = createDefaultTab(context);
                // 使用PageTitle作为tab的title
                tabView.setText(adapter.getPageTitle(i));
                tabView.setOnClickListener(tabClickListener);

                if (i == mViewPager.getCurrentItem()) {
                    tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }

                addView(tabView,layoutParams);
            } else {
                View tabview = mCreateTabListener.createTab(i);
                // Custom tabs lose any background, and they share the same click listener, which
                // finds the tab's index by its child position.
                tabview.setBackgroundResource(0);
                tabview.setOnClickListener(tabClickListener);

                addView(tabview,layoutParams);
            }
        }
    }

    public void setCreateTabListener(ISlidingTabLayoutCallback createTabListener) {
        this.mCreateTabListener = createTabListener;
    }

    public ISlidingTabLayoutCallback getCreateTabListener() {
        return mCreateTabListener;
    }

    private TextView createDefaultTab(Context context) {
        TextView tabView = new TextView(context);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.pannic_lable_unselect));

        return tabView;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mOnPageChangeListener = listener;
    }

    public interface ISlidingTabLayoutCallback {
        View createTab(int position);

        void onTabSelect(View v, boolean selected);
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps the clicked view to its child index. The click cause is set only when that
            // index differs from the highlighted tab.
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                if (v == getChildAt(i)) {
                    if (mCurrentTabIndex != i) {
                        mIsChangedByClickTab = true;
                    }
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Follows the pager only while the user drags the pager itself. During this view's own
            // drag mIsScrolling is true, so the strip is not moved a second time by the fake
            // drag's callbacks.
            if (mScrollState == ViewPager.SCROLL_STATE_DRAGGING && !mIsScrolling) {
                scrollByViewPager(position, positionOffset);
            }

            if (null != mOnPageChangeListener) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Unselects the old tab and selects the new one. The old index is captured before
            // mCurrentTabIndex changes so listeners receive both positions.
            int oldItem = mCurrentTabIndex;
            View viewOld = getChildAt(mCurrentTabIndex);
            if (TextView.class.isInstance(viewOld)) {
                TextView tabTitleOld = (TextView) viewOld;
                tabTitleOld.setTextColor(ContextCompat.getColor(getContext(), R.color.pannic_lable_unselect));
            }
            if (null != mCreateTabListener) {
                mCreateTabListener.onTabSelect(viewOld, false);
            }

            View v = getChildAt(position);
            int selectMode = OnItemChangeListener.CHANGE_BY_VIEW_PAGER;
            // The scroll flag is cleared by the touch handlers on release, but the click flag is
            // cleared here, so a click is reported only for the selection it caused.
            if (mIsChangedByScroll) {
                selectMode = OnItemChangeListener.CHANGE_BY_SCROLL;
            } else if (mIsChangedByClickTab) {
                selectMode = OnItemChangeListener.CHANGE_BY_CLICK;
            }

            mIsChangedByClickTab = false;
            if (TextView.class.isInstance(v)) {
                TextView tabTitleNew = (TextView) v;
                tabTitleNew.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            if (null != mCreateTabListener) {
                mCreateTabListener.onTabSelect(v, true);
            }
            mCurrentTabIndex = position;
            scrollToTab(mCurrentTabIndex);

            if (null != mOnItemChangeListener) {
                mOnItemChangeListener.onItemChanged(oldItem, position, selectMode);
            }

            if (null != mOnPageChangeListener) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            // When the pager starts settling after a swipe, the strip animates to centre the
            // current tab instead of stopping partway.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                scrollToTab(mCurrentTabIndex);
            }

            if (null != mOnPageChangeListener) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Converts a view X plus scrollX to a tab index. Points left of the first rectangle or right
     * of the last return the highlighted index. Because the rectangles touch, points between them
     * are matched to the first rectangle whose range includes them.
     */
    private int findTabIndexByPointX(float x, int scrollX) {
        int i = -1;
        int pointX = ((int) x) + scrollX;

        for (Rect rect : mChildrenRectList) {
            ++i;
            if (i == 0 && pointX < rect.left) {
                i = mCurrentTabIndex;
                break;
            }
            if (i == mChildrenRectList.size() - 1 && pointX > rect.right) {
                i = mCurrentTabIndex;
                break;
            }

            if (rect.left <= pointX && rect.right >= pointX) {
                // 找到这个点，break时，i就是对应在列表中的position
                break;
            }
        }

        if (i >= getChildCount()) {
            i = 0;
        }

        return i;
    }

    /**
     * The content point under the strip centre is the first tab's centre plus scrollX. The result
     * is the first rectangle containing it, or the last index if none does. It is -1 when there
     * are no rectangles or when the rectangles outnumber the children. Example above: scrollX 150
     * gives 650, which falls in 610..830, so the index is 1.
     */
    private int calculateCurrentTabIndex(int currentScrollX) {
        int i = -1;
        int currentPointX = 0;
        if (mChildrenRectList.size() > 0) {
            currentPointX = mContentScrolledDeltaX;
        }
        currentPointX += currentScrollX;
        for (Rect rect : mChildrenRectList) {
            ++i;
            if (rect.left <= currentPointX && rect.right >= currentPointX) {
                // 找到这个点，break时，i就是对应在列表中的position
                break;
            }
        }

        if (i >= getChildCount()) {
            i = -1;
        }

        return i;
    }

    @Override
    public void computeScroll() {
        // Applies one frame of any OverScroller animation started by scrollToTab or a release
        // snap, and keeps invalidating until the animation finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // onLayout casts every child's params to MarginLayoutParams, so only those are accepted
        // and the generate methods always build them.
        return p instanceof MarginLayoutParams;
    }

    /**
     * 随ViewPager的拖动滚动tab
     *
     * @param position 当前页
     * @param offset   偏移到相邻页的百分比
     */
    private void scrollByViewPager(int position, float offset) {
        Rect rect = mChildrenRectList.get(position);
        // The tab centre moves by one rectangle width per full page offset. This matches the
        // spacing between neighbouring tab centres, so offset 1 lands on the next tab. Example:
        // rect 390..610, offset 0.5, width 1000 gives scrollX 110.
        float x = (rect.right + rect.left) / 2 + (rect.right - rect.left) * offset - getWidth() / 2;

        scrollTo((int) x, 0);
    }

    private void scrollToTab(int index) {
        Rect rect = mChildrenRectList.get(index);
        // deltaX is how far the tab centre sits from the strip centre in view coordinates.
        // Scrolling by -deltaX leaves scrollX at rectCentre - width/2, animated rather than
        // jumped.
        int deltaX = getScrollX() + getWidth() / 2 - (rect.left + rect.right) / 2;
        mScroller.startScroll(getScrollX(), 0, -deltaX, 0);
        invalidate();
    }

    public interface OnItemChangeListener {
        int CHANGE_BY_SCROLL = 0;
        int CHANGE_BY_CLICK = 1;
        int CHANGE_BY_VIEW_PAGER = 2;

        void onItemChanged(int nOldPosition, int nNewPosition, int selectBy);
    }
}
