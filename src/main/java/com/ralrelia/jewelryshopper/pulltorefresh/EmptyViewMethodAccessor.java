package com.ralrelia.jewelryshopper.pulltorefresh;

import android.view.View;

/**
 * Simple Interface which allows us make the
 * AdapterView.setEmptyView(View) method visible.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls upto AdapterView.setEmptyView(View).
     *
     * @param emptyView - View to set as Empty View
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the Empty View through the internal path.
     *
     * @param newEmptyView - View to set as Empty View
     */
    public void setEmptyViewInternal(View newEmptyView);

}
