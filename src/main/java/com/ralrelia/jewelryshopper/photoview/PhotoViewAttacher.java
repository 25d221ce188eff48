/*
 * Turns touches on an ImageView into changes of a zoom-and-pan matrix and redraws the image with
 * it. onTouch feeds every event to two detectors. The ScaleDragDetector reports pinches, drags and
 * flings back through onScale, onDrag and onFling; the platform GestureDetector reports taps,
 * double taps and long presses. Every change lands in mSuppMatrix and then passes through
 * checkAndDisplayMatrix, which pulls the image back into bounds, records which horizontal edge was
 * hit and sets base followed by supp on the view. Animated zooms and flings run as runnables
 * posted to the view, one step per frame.
 */
package com.ralrelia.jewelryshopper.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Gives an ImageView pinch and double-tap zoom, drag and fling. The image is first fitted into
 * the view (scale 1, the minimum); a double tap zooms to the middle scale and back. A single tap
 * goes to the OnViewTapListener, a long press to the view's OnLongClickListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnViewTapListener {
        /**
         * @param view the ImageView tapped
         * @param x    where, in view coordinates
         * @param y    where, in view coordinates
         */
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fitted image, so 1 is the fitted size and 3 is three times it;
     * ZOOM_DURATION is the length of an animated zoom in milliseconds.
     */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * These say which horizontal side of the image the last bounds check had to pull back; onDrag
     * reads the value to decide whether the parent may take the drag.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Fits the drawable into the view.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the base matrix.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Base followed by supp; it is rebuilt on every check and handed to the view.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so each call overwrites the rect that the previous call returned.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array for reading mSuppMatrix in getScale.
     */
    private final float[] mMatrixValues = new float[9];

    /**
     * Starts as EDGE_BOTH, so the parent can intercept until the first bounds check says
     * otherwise.
     */
    private int mScrollEdge = EDGE_BOTH;
    private FlingRunnable mCurrentFlingRunnable;
    private OnViewTapListener mViewTapListener;
    private View.OnLongClickListener mLongClickListener;

    /**
     * Taking over the view's touch listener replaces any listener that was set on the view
     * directly.
     */
    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        // ImageView applies setImageMatrix only in the MATRIX scale type, so without this line the
        // computed matrices would have no effect.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        Context context = imageView.getContext();
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);

        mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // With no listener set, a long press does nothing.
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }

            // This fires only after the double-tap timeout passes without a second tap, so a
            // double tap never also counts as a tap. Returning false when there is no listener
            // leaves the event unhandled.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: below the middle scale it zooms to 1.75 around
                // the tap point, otherwise it goes back to 1. At 1.2 it goes to 1.75; at 2.5 it
                // goes back to 1.
                if (getScale() < DEFAULT_MID_SCALE) {
                    setScale(DEFAULT_MID_SCALE, e.getX(), e.getY(), true);
                } else {
                    setScale(DEFAULT_MIN_SCALE, e.getX(), e.getY(), true);
                }
                return true;
            }
        });
        // Fits whatever drawable the view already holds.
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public float getMinimumScale() {
        return DEFAULT_MIN_SCALE;
    }

    /**
     * The zoom on top of the fitted image: 1 when fitted.
     */
    public float getScale() {
        // The square root of scaleX and skewY squared gives the scale even if the matrix were
        // rotated; with plain scaling skewY is 0, so a scaleX of 1.75 reads as 1.75.
        mSuppMatrix.getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float skewY = mMatrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Zooms around the centre of the view, animated or at once.
     */
    public void setScale(float scale, boolean animate) {
        // The focal point is the view centre: a 600x400 view zooms about (300, 200).
        setScale(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f, animate);
    }

    private void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Clamps the target to the range 1 to 3: 5 becomes 3 and 0.5 becomes 1.
        scale = Math.max(DEFAULT_MIN_SCALE, Math.min(DEFAULT_MAX_SCALE, scale));
        if (animate) {
            // The animation starts from the current scale and is posted, so it begins on a later
            // pass of the view's message queue.
            mImageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces the whole supp matrix, so any pan is dropped, and the bounds check
            // then re-centres or re-aligns the image.
            mSuppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Refits the image: called when the drawable or the view's size changes.
     */
    public void update() {
        Drawable drawable = mImageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        mBaseMatrix.reset();
        // Fitting needs positive drawable and content sizes; otherwise the base stays identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 1000x500 drawable in a 500x500 content area gets scale 0.5, which makes
            // it 500x250, and is centred 125 px from the top.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Resetting supp drops any zoom or pan, so a new drawable or view size always starts
        // fitted at scale 1.
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the touch is not consumed, so it goes on to the view's own touch
        // handling.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent (a ViewPager) gets the touches back when a drag reaches an edge.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops a running fling, so the finger takes over from wherever the
                // image is.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch can end below 1: at 1.05 a factor of 0.9 passes onScale's check and
                // leaves 0.945, which this springs back to 1.
                if (getScale() < DEFAULT_MIN_SCALE) {
                    setScale(DEFAULT_MIN_SCALE, true);
                }
                break;
        }
        // Both detectors see every event, scale and drag first, then taps; returning true keeps
        // the rest of the gesture coming to this listener.
        mScaleDragDetector.onTouchEvent(ev);
        mTapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Moves during a pinch are ignored, so the fingers only scale and do not also pan.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        // The image is translated and then bounded, so the edge state read below reflects this
        // drag.
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        ViewParent parent = mImageView.getParent();
        // The parent may take over when the image is no wider than the view. It may also take over
        // when this drag pushed past the left edge while moving right by at least 1 px, or past
        // the right edge while moving left. An edge met exactly, without being crossed, gives
        // EDGE_NONE and keeps the parent out.
        if (parent != null && (mScrollEdge == EDGE_BOTH
                || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                || (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Each fling gets a new runnable. The velocities arrive already negated by
        // ScaleDragDetector, which matches the scroller's coordinates, where x grows as the image
        // moves left.
        mCurrentFlingRunnable = new FlingRunnable(mImageView.getContext());
        mCurrentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
        mImageView.post(mCurrentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is applied only below 3 and zooming out only above 1, checked before the
        // step, so one step can pass either limit: 2.9 times 1.1 gives 3.19.
        if ((scale < DEFAULT_MAX_SCALE || scaleFactor < 1f) && (scale > DEFAULT_MIN_SCALE || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            // Forcing the scroller to finish makes the runnable's next run return without
            // reposting.
            mCurrentFlingRunnable.cancel();
            mCurrentFlingRunnable = null;
        }
    }

    private void checkAndDisplayMatrix() {
        // Bounds are fixed on mSuppMatrix before composing, so the drawn matrix is already
        // corrected.
        checkMatrixBounds();
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the base first and supp after it, so the user's zoom and pan act in
        // view coordinates on the fitted image.
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Keeps the image on screen: centred where it is smaller than the view, edge to edge where it
     * is larger.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        int viewHeight = getImageViewHeight();
        // A shorter image is centred vertically: height 250 in a 500 view at top 0 moves down by
        // 125. A taller one with top 40 moves up by 40 so that no gap shows.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        int viewWidth = getImageViewWidth();
        // Horizontal bounding works the same way and also records the edge. The result is
        // EDGE_BOTH when the image fits, EDGE_LEFT or EDGE_RIGHT when that side had to be pulled
        // back, and EDGE_NONE when neither side was crossed.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Where the drawable currently is, in view coordinates; null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through base and then supp.
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private int getImageViewWidth() {
        // The content size excludes padding: a 500 px view with 16 px padding on each side gives
        // 468.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private class AnimatedZoomRunnable implements Runnable {

        private final float mFocalX;
        private final float mFocalY;
        private final long mStartTime;
        private final float mZoomStart;
        private final float mZoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = System.currentTimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // t goes from 0 to 1 over ZOOM_DURATION and is then eased; at half time the ease gives
            // 0.5, so a zoom from 1 to 1.75 aims at 1.375.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            t = mInterpolator.getInterpolation(t);
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // The step is the ratio to the current scale, so postScale lands on the wanted scale:
            // at 1.2, aiming at 1.375, it multiplies by about 1.146.
            float deltaScale = scale / getScale();
            mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
            checkAndDisplayMatrix();
            // Reposts itself each frame until t reaches 1, where the last step lands on the end
            // scale.
            if (t < 1f) {
                mImageView.postOnAnimation(this);
            }
        }
    }

    /**
     * Drives an OverScroller in scroll coordinates and turns each change of its position into a
     * pan of mSuppMatrix.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller mScroller;
        private int mCurrentX;
        private int mCurrentY;

        FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // Scroll positions are the negated image left and top: a 1000 px wide image at left
            // -200 in a 500 px view starts at 200 and may move between 0 and 500.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;
            if (viewWidth < rect.width()) {
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis on which the image fits gets min and max equal to its start, so the
                // fling cannot move it.
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            // If neither axis has room, the scroller is never started; a new OverScroller counts
            // as finished, so run returns at once.
            if (startX != maxX || startY != maxY || minX != maxX || minY != maxY) {
                mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (mScroller.isFinished()) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                // Moves the image by the opposite of the scroll change: scroll x going from 200 to
                // 230 shifts the image 30 px left.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                checkAndDisplayMatrix();
                mCurrentX = newX;
                mCurrentY = newY;
                // Keeps posting itself each frame while the scroller is still computing.
                mImageView.postOnAnimation(this);
            }
        }
    }

    /**
     * Reports pinches as onScale and one-finger moves as onDrag, and a fast release as onFling.
     */
    private static class ScaleDragDetector implements GestureDetector {

        private static final int INVALID_POINTER_ID = -1;

        private final ScaleGestureDetector mDetector;
        private final float mTouchSlop;
        private final float mMinimumVelocity;
        private OnGestureListener mListener;
        private VelocityTracker mVelocityTracker;
        private boolean mIsDragging;
        private float mLastTouchX;
        private float mLastTouchY;
        private int mActivePointerId = INVALID_POINTER_ID;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
            mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor = detector.getScaleFactor();
                    // Factors that are NaN or infinite are dropped before they reach the matrix.
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                        return false;
                    }
                    if (mListener != null) {
                        mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            });
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }

        @Override
        public boolean isScaling() {
            return mDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so isScaling is current when onDrag is
            // called.
            mDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointerId = ev.getPointerId(0);
                    // Each gesture gets a fresh VelocityTracker, so its movement is tracked from
                    // the first touch.
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // findPointerIndex gives -1 for an id that is not in the event; the clamp then
                    // falls back to the first pointer.
                    int index = Math.max(0, ev.findPointerIndex(mActivePointerId));
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    float dx = x - mLastTouchX;
                    float dy = y - mLastTouchY;
                    if (!mIsDragging) {
                        // A drag starts once the movement since the last stored point reaches the
                        // touch slop. With a slop of 8, a move of (6, 6) is about 8.49 and starts
                        // it, and that first onDrag receives the whole (6, 6).
                        mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                    }
                    if (mIsDragging) {
                        if (mListener != null) {
                            mListener.onDrag(dx, dy);
                        }
                        // The last point updates only while dragging, so movement before the slop
                        // accumulates instead of being lost.
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // When the tracked finger lifts, follow another one.
                    int pointerIndex = ev.getActionIndex();
                    if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                        // If the active finger at index 0 lifts, index 1 takes over; otherwise
                        // index 0 does. Resetting the last point keeps the image from jumping by
                        // the distance between the fingers.
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = ev.getPointerId(newIndex);
                        mLastTouchX = ev.getX(newIndex);
                        mLastTouchY = ev.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (mIsDragging && mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                        // Velocity is measured in pixels per second. A fling fires if either axis
                        // reaches the system's minimum fling velocity, and its velocity is negated
                        // for the scroller.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float vX = mVelocityTracker.getXVelocity();
                        float vY = mVelocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                            mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // Both ways a gesture ends release the tracker, so it is not held until the
                    // next ACTION_DOWN.
                    mActivePointerId = INVALID_POINTER_ID;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }
}
