/*
 * Draws a gray ring arc whose length follows an integer progress value. Whichever constructor runs
 * sets up the stroke paint once. onMeasure builds a square box from the smaller side, and onDraw
 * sweeps an arc from angle zero in proportion to the last value given to setProgress, which
 * invalidates the view to redraw it.
 */
package com.ralrelia.jewelryshopper.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.util.Util;

public class LoadingProgress extends View {

    static final String TAG = LoadingProgress.class.getSimpleName();

    /**
     * Given in dp; init passes it through Util.dip2pix before it becomes the pixel stroke width.
     */
    private static final int mBorderWidth = 3; //dp

    private Paint mPaint;

    private RectF mRect = new RectF();

    private int mStartAngle;

    private int mSweepAngle;

    private int mRadius;

    private Context mContext;

    private int mProgress;

    public LoadingProgress(Context context) {
        super(context);
        init(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setStrokeWidth(Util.dip2pix(mContext,mBorderWidth));
        mPaint.setAntiAlias(true);
        mPaint.setColor(mContext.getResources().getColor(R.color.gray_text_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mStartAngle = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The arc is a circle, so the smaller side sets its diameter; a 100 by 80 spec gives size
        // 80, radius 40 and, after the 5 px offset, a box from (5,5) to (85,85).
        int size = Math.min(parentWidth, parentHeight);
        mRadius = size/2;

        int offsetBoarder = 5;

        int left = offsetBoarder;
        int top = offsetBoarder;

        mRect.set(left, top, mRadius*2+left, mRadius*2+top);

        // Each side grows by twice the offset and keeps the parent's mode, so the 100 by 80
        // example is measured as 110 by 90.
        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth + 2*offsetBoarder,MeasureSpec.getMode(widthMeasureSpec)),MeasureSpec.makeMeasureSpec(parentHeight+2*offsetBoarder,MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A progress of 105 gives a full 360 degree sweep, and 52 gives round(178.29) = 178.
        mSweepAngle = Math.round(mStartAngle + 360.0f * mProgress / 105.0f);
        canvas.drawArc(mRect,mStartAngle,mSweepAngle,false,mPaint);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}
