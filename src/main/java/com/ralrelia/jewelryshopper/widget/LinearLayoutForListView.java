/*
 * Shows every row of a ListAdapter as a direct child of a vertical LinearLayout, with no scrolling
 * or view reuse of its own. setAdapter swaps the data observer and rebuilds the rows, and any
 * later change or invalidation of the adapter's data rebuilds them all again.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Vertical LinearLayout that shows every row of a ListAdapter at once, for lists placed inside a
 * ScrollView. Rows are rebuilt whenever the adapter's data changes.
 */
public class LinearLayoutForListView extends LinearLayout {

    private ListAdapter mAdapter;

    /**
     * Both callbacks rebuild everything; nothing updates row by row.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Unregistering the old adapter stops its changes from rebuilding this view. A null adapter
     * just leaves the layout empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    private void fillRows() {
        // Children are cleared first, so a rebuild never keeps old rows.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // With no convertView, the adapter builds a new view for each row on every rebuild.
            addView(mAdapter.getView(i, null, this));
        }
    }
}
