/*
 * Base list adapter that creates one LayoutInflater from the given context for subclasses to reuse
 * through getInflater.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class JBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public JBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }
}
