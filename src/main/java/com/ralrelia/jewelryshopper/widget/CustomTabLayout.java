package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The design library's TabLayout under the app's own name. Its Tab and OnTabSelectedListener are
 * reached as CustomTabLayout.Tab and CustomTabLayout.OnTabSelectedListener; callers give each tab
 * a custom view after setupWithViewPager.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
