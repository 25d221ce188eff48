/*
 * initIndicator rebuilds the dot children and keeps them in mDots, and setSelectedPage recolours
 * them. A page index outside the range leaves every dot light.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A centred row of small dots, one per page; the selected page's dot is dark and the rest light.
 */
public class PageIndicatorView extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#666666");
    private static final int COLOR_NORMAL = Color.parseColor("#DDDDDD");

    /**
     * Holds the same views as the children, in order, so a page index maps straight to a dot.
     */
    private final List<View> mDots = new ArrayList<>();

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the dots with count new ones and selects the first.
     */
    public void initIndicator(int count) {
        removeAllViews();
        mDots.clear();
        float density = getResources().getDisplayMetrics().density;
        // Dots are 6dp with 3dp margins on each side. At a density of 3, that is an 18px dot
        // taking 36px of width.
        int size = (int) (6 * density);
        int margin = (int) (3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
            mDots.add(dot);
        }
        setSelectedPage(0);
    }

    public void setSelectedPage(int page) {
        for (int i = 0; i < mDots.size(); i++) {
            // Each call gives every dot a new oval drawable.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == page ? COLOR_SELECTED : COLOR_NORMAL);
            mDots.get(i).setBackground(drawable);
        }
    }
}
