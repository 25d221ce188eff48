/*
 * BaseAdapter base type whose subclasses must support emptying and refreshing their rows from a
 * List.
 */
package com.ralrelia.jewelryshopper.base.material;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public abstract void clearData();

    public abstract void update(List<T> responses);
}
