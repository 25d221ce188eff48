/*
 * List adapter over MultiCardPresenter objects that supports several row layouts, with each
 * presenter giving its view type and building its row. Unlike BaseListAdapter, only the
 * single-position deleteItem calls notifyDataSetChanged; after any other change the caller must
 * notify.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;

import java.util.ArrayList;
import java.util.List;

public class MultiCardAdapter extends JBaseAdapter {

    private int typeCount = 1;

    public MultiCardAdapter(Context context,int typeCount) {
        super(context);
        this.typeCount = typeCount;
        // ListView needs at least one view type, so values below 1 become 1.
        if(this.typeCount<1) this.typeCount = 1;
    }
    public void clear() {
        presenters.clear();
    }
    public void deleteItem(int position){
        try {
            presenters.remove(position);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
    /**
     * Removes positions fromA to endB inclusive, working backwards so lower indices stay valid: on
     * five items, fromA 1 and endB 3 remove 3, 2 and 1, leaving items 0 and 4. A range outside the
     * list is ignored.
     */
    public void deleteItem(int fromA,int endB){
        try {
            if(fromA>=0 && fromA<=endB && endB<presenters.size()) {
                for (int i = endB; i >=fromA; i--) {
                    presenters.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private List<MultiCardPresenter> presenters = new ArrayList<MultiCardPresenter>();
    public void addPresenters(List<MultiCardPresenter> presenters) {
        this.presenters.addAll(presenters);
    }
    public void addPresenter(int location,MultiCardPresenter presenter) {
        presenters.add(location,presenter);
    }
    public void addPresenter(MultiCardPresenter presenter) {
        presenters.add(presenter);
    }
    @Override
    public int getCount() {
        return this.presenters.size();
    }

    @Override
    public Object getItem(int i) {
        return i >= this.presenters.size() ? null : this.presenters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public int getItemViewType(int position) { return presenters.get(position).getViewType();}

    @Override
    public int getViewTypeCount() {
        return this.typeCount;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) { return this.presenters.get(i).getView(i, view, viewGroup, this.getInflater()); }
}
