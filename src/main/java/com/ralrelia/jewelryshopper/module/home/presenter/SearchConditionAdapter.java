package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.SearchConditionItem;

import java.util.List;

/**
 * Grid of the options of one filter row. A tap toggles the option and reports it; the "style" row
 * is a single choice, so a tap there moves the choice and tapping the chosen style does nothing.
 * The listener calls notifyDataSetChanged once it has handled the pick.
 */
public class SearchConditionAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<SearchConditionItem> mItems;
    private ItemSelectListener mItemSelectListener;

    public SearchConditionAdapter(Context context, List<SearchConditionItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SearchConditionItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_search_condition, parent, false);
        }
        final SearchConditionItem item = mItems.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_condition);
        nameText.setText(item.name);
        // Same look as the filter page's in-stock button: enabled text and the tick mean selected.
        nameText.setEnabled(item.isSelected);
        convertView.findViewById(R.id.iv_select).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        convertView.setBackgroundResource(item.isSelected
                ? R.drawable.shape_search_condition_item_selected
                : R.drawable.shape_search_condition_item_normal);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return convertView;
    }

    private void onItemClick(SearchConditionItem item) {
        if ("style".equals(item.key)) {
            if (item.isSelected) {
                return;
            }
            for (SearchConditionItem other : mItems) {
                other.isSelected = false;
            }
            item.isSelected = true;
        } else {
            item.isSelected = !item.isSelected;
        }
        if (mItemSelectListener != null) {
            mItemSelectListener.selectItem(item.key, item.name, item.isSelected);
        } else {
            notifyDataSetChanged();
        }
    }

    public interface ItemSelectListener {
        /**
         * key is the row's filter key, selection the option's name, isSelected its new state.
         */
        void selectItem(String key, String selection, boolean isSelected);
    }
}
