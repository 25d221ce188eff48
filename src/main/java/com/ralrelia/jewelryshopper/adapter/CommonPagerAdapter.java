package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.presenter.CardPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per CardPresenter, in the order they were added. Each page is a fresh view from the
 * presenter's getView.
 */
public class CommonPagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final List<CardPresenter> mPresenters = new ArrayList<>();

    public CommonPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends after the existing pages; call notifyDataSetChanged to show them.
     */
    public void addPresenters(List<? extends CardPresenter> presenters) {
        if (presenters != null) {
            mPresenters.addAll(presenters);
        }
    }

    @Override
    public int getCount() {
        return mPresenters.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPresenters.get(position).getView(position, null, container, mInflater);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
