package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's FragmentTabHost under the app's own name: setup(context, manager,
 * containerId), then addTab(spec, fragmentClass, args) for each tab. Switching tabs detaches the
 * old tab's fragment and attaches (or first adds) the new one in the container.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
