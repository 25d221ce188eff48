/*
 * A horizontal, clickable label-and-arrow view for price sorting that steps through three states
 * on each tap: unselected, ascending, descending, and then back to unselected. onClick advances
 * mCounter modulo 3, sets the text color and icon for the new state, and then reports the state to
 * the listener if one is set. unselected() restores the first state's look and counter without
 * calling the listener.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.util.Util;

public class PriceFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * The three state values match mCounter and are the values passed to onStateSelect.
     */
    public static final int DOWN_SELECTED = 2;
    public final int UNSELECTED = 0;
    public final int UP_SELECTED = 1;

    /**
     * After any click this is 0, 1 or 2, because it is reduced modulo 3.
     */
    protected int mCounter = 0;
    protected TextView mLabelText;
    protected ImageView mPriceImage;
    protected OnStateSelectListener mListener;

    public PriceFilterView(Context context) {
        super(context);
        init();
    }

    public PriceFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mLabelText = new TextView(getContext());
        mLabelText.setText("价格");
        mLabelText.setTextColor(getResources().getColor(R.color.filter_text_unselected));
        // A plain setTextSize value is in scaled pixels (sp).
        mLabelText.setTextSize(14);

        mPriceImage = new ImageView(getContext());
        // The arrow is 8 by 11 dp with a 5 dp gap after the label, converted to pixels for this
        // screen.
        int imageWidth = Util.dip2pix(getContext(), 8);
        int imageHeight = Util.dip2pix(getContext(), 11);
        LayoutParams layoutParams = new LayoutParams(imageWidth, imageHeight);
        layoutParams.leftMargin = Util.dip2pix(getContext(), 5);
        mPriceImage.setLayoutParams(layoutParams);
        mPriceImage.setImageResource(R.mipmap.ic_price_unselected);

        addView(mLabelText);
        addView(mPriceImage);
        // The whole view, label and arrow together, is the click target.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For example, from the descending state 2 a tap gives 3, which wraps to 0 (unselected),
        // so the fourth tap returns to the start.
        mCounter++;
        mCounter %= 3;
        switch (mCounter) {
            case UNSELECTED:
                mLabelText.setTextColor(getResources().getColor(R.color.filter_text_unselected));
                mPriceImage.setImageResource(R.mipmap.ic_price_unselected);
                break;
            case UP_SELECTED:
                mLabelText.setTextColor(getResources().getColor(R.color.text_green));
                mPriceImage.setImageResource(R.mipmap.ic_price_up_selected);
                break;
            case DOWN_SELECTED:
                mLabelText.setTextColor(getResources().getColor(R.color.text_green));
                mPriceImage.setImageResource(R.mipmap.ic_price_down_selected);
                break;
        }
        // The listener is called after the view has changed, and it gets the new state.
        if (mListener != null) {
            mListener.onStateSelect(mCounter);
        }
    }

    /**
     * The look is reset and the counter set to 0 here without notifying the listener, so the next
     * tap goes to the ascending state.
     */
    public void unselected() {
        mLabelText.setTextColor(getResources().getColor(R.color.filter_text_unselected));
        mPriceImage.setImageResource(R.mipmap.ic_price_unselected);
        mCounter = 0;
    }

    public void setOnStateSelectListener(OnStateSelectListener listener) {
        mListener = listener;
    }

    public interface OnStateSelectListener {
        public void onStateSelect(int state);
    }
}
