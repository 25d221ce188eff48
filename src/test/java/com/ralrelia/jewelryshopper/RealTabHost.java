package com.ralrelia.jewelryshopper;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadow, which keeps the tabs to itself and leaves
 * the TabWidget empty: with no method of its own, the real TabHost runs (named in
 * robolectric.properties, with RealTabHost.TabSpec).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }
}
