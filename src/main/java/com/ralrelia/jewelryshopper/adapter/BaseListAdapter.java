/*
 * List adapter over CardPresenter objects, in which each presenter renders its own row. The
 * mutators update the list and call notifyDataSetChanged so the attached list view refreshes.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.presenter.CardPresenter;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter extends JBaseAdapter {

    public BaseListAdapter(Context context) {
        super(context);
    }

    public void clear() {
        presenters.clear();
        notifyDataSetChanged();
    }

    public void deleteItem(int position){
        try {
            // An out-of-range position is caught, leaving the list and the view unchanged.
            presenters.remove(position);
            notifyDataSetChanged();
        } catch (Exception e) {
        }   
    }

    private List<CardPresenter> presenters = new ArrayList<CardPresenter>();

    /**
     * Returns the live list; changes made through it are not followed by a notify call.
     */
    public List<CardPresenter> getPresenters() {
        return this.presenters;
    }


    public void addPresenters(List<CardPresenter> presenters) {
        this.presenters.addAll(presenters);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return presenters.size();
    }

    @Override
    public Object getItem(int i) {
        return presenters.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return presenters.get(i).getView(i, view, viewGroup, getInflater());
    }
}
