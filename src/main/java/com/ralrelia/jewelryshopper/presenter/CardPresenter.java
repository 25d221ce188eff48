/*
 * Builds or recycles the view for one list position, given the recycled view, the parent and an
 * inflater.
 */
package com.ralrelia.jewelryshopper.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface CardPresenter {

    View getView(int position, View convertView, ViewGroup parent,
                                                    LayoutInflater inflater);
}
