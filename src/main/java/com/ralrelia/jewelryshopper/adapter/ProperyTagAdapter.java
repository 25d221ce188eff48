/*
 * Feeds a FlowTagLayout one inflated TextView per TagInfo. Its background and text color follow
 * the view's selected state, which the layout sets. Through isSelectedPosition, the layout reads
 * each TagInfo's select flag to decide which tags start out selected.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnInitSelectedPosition;
import com.ralrelia.jewelryshopper.model.TagInfo;

import java.util.List;

/**
 * Option tags for a FlowTagLayout: one bordered text per TagInfo, drawn highlighted while the
 * layout marks it selected. The tags whose TagInfo is selected start out selected.
 */
public class ProperyTagAdapter extends BaseAdapter implements OnInitSelectedPosition {

    private final Context mContext;
    private final List<TagInfo> mTags;

    public ProperyTagAdapter(Context context, List<TagInfo> tags) {
        mContext = context;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public TagInfo getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its state backgrounds and colors from the branch below,
        // so only its text has to be set again.
        TextView tagText = (TextView) convertView;
        if (tagText == null) {
            tagText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_propery_tag, parent, false);
            StateListDrawable background = new StateListDrawable();
            // A StateListDrawable uses the first state that matches. The selected state must
            // therefore come before the empty state set, which matches everything.
            background.addState(new int[]{android.R.attr.state_selected},
                    ContextCompat.getDrawable(mContext, R.drawable.shape_search_condition_item_selected));
            background.addState(new int[]{},
                    ContextCompat.getDrawable(mContext, R.drawable.shape_search_condition_item_normal));
            tagText.setBackground(background);
            // A selected tag takes the first color and any other state the second. The order
            // follows the same first-match rule as the background.
            tagText.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{Color.parseColor("#D4A017"), Color.parseColor("#333333")}));
        }
        tagText.setText(mTags.get(position).getText());
        return tagText;
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // Reports the TagInfo flag as it stands when asked. This adapter never writes the flag
        // back when the layout's selection changes.
        return mTags.get(position).isSelect();
    }
}
