/*
 * Shows a block of daily products as a two-column grid inside a list row. The constructor wraps
 * each Product in a ProductPresenter once. Every getView builds a new BaseListAdapter over those
 * presenters, sets it on the grid and then fixes the grid's height so all rows show without the
 * grid scrolling on its own.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.BaseListAdapter;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;

import java.util.ArrayList;
import java.util.List;

public class DailyNewsPresenter implements MultiCardPresenter {

    private ViewHolder mHolder;
    private Context mContext;
    private List<CardPresenter> presenters = new ArrayList<>();

    public DailyNewsPresenter(Context from, List<Product> models) {
        mContext = from;
        // models must be non-null; an empty list yields an empty grid whose height is only its
        // padding.
        for (Product model : models) {
            ProductPresenter presenter = new ProductPresenter(model);
            presenters.add(presenter);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView, LayoutInflater inflater) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), parentView, false);
            mHolder = new ViewHolder(view);
        } else {
            // Same tag check as ClearHistoryPresenter, which shares view type 1.
            Object obj = view.getTag();
            if (obj instanceof ViewHolder) {
                mHolder = (ViewHolder) obj;
            } else {
                view = inflater.inflate(getLayoutId(), parentView, false);
                mHolder = new ViewHolder(view);
            }
        }

        BaseListAdapter adapter = new BaseListAdapter(mContext);
        adapter.addPresenters(presenters);
        mHolder.mGridView.setAdapter(adapter);
        mHolder.mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Runs after setAdapter because the height is computed from the adapter's count.
        setTotalHeightOfGridView(mHolder.mGridView);
        return view;
    }

    private int getLayoutId() {
        return R.layout.list_item_daily_news;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    private static class ViewHolder {
        private GridView mGridView;
        private View mMoreView;

        public ViewHolder(View view) {
            mGridView = (GridView) view.findViewById(R.id.gv_panic);
            mMoreView = view.findViewById(R.id.ll_more);
            view.setTag(this);
        }
    }

    /**
     * Height is rows times one cell, where a cell is taken as square at half the display width.
     * Example: 5 items need 5/2+1 = 3 rows; at 1080 px wide that is 3*540 = 1620 px plus top and
     * bottom padding.
     */
    private void setTotalHeightOfGridView(GridView gridView) {
        // Fixed at two; both the row count and the cell height derive from it.
        int columns = 2;

        ListAdapter mAdapter = gridView.getAdapter();
        if (mAdapter != null) {

            int totalHeight = 0;
            int size = mAdapter.getCount();
            if (size % columns == 0) {
                size = size / columns;
            } else {
                size = size / columns + 1;
            }
            totalHeight += gridView.getPaddingBottom() + gridView.getPaddingTop();
            for (int i = 0; i < size; i++) {
                totalHeight += (ApplicationDelegate.getInstance().getDisplayWidth()
                        / columns);
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);
            gridView.requestLayout();
        }
    }
}
