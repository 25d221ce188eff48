/*
 * Binds one search-history entry to a row that has a label, a delete control and a tappable body.
 * Delete reports the row position and a tap on the body reports the entry text, each only if its
 * listener is set when the tap happens.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnDeleteListener;
import com.ralrelia.jewelryshopper.listener.OnItemClickListener;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;

public class SearchHistoryPresenter implements MultiCardPresenter {
    private ViewHolder mHolder;
    private String mContent;
    private OnDeleteListener mListener;

    private OnItemClickListener mItemClickListener;

    public SearchHistoryPresenter(String content) {
        this.mContent = content;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.mListener = onDeleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Every row shares view type 0, so any recycled row of that type may be passed back to
     * getView.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
        } else {
            // A recycled view whose tag is not this holder type came from another layout, so a
            // fresh row is inflated instead of casting the tag.
            Object obj = convertView.getTag();
            if (obj instanceof ViewHolder) {
                mHolder = (ViewHolder) obj;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mHolder = new ViewHolder(convertView);
            }
        }

        mHolder.mLabelText.setText(mContent);
        // The position is captured when the row is bound, so the delete listener receives the
        // index from this presenter's most recent bind.
        mHolder.mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDelete(position);
                }
            }
        });

        // Reports the stored text rather than the position.
        mHolder.mHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mContent);
                }
            }
        });

        return convertView;
    }

    private int getLayoutId() {
        return R.layout.list_item_search_history;
    }

    public static class ViewHolder {
        public View mDeleteImage;
        public TextView mLabelText;
        public View mHistoryView;

        /**
         * Looks up the three child views and stores itself as the view's tag, which the instanceof
         * check in getView relies on.
         */
        public ViewHolder(View paramView) {
            mDeleteImage = paramView.findViewById(R.id.ll_delete);
            mLabelText = (TextView) paramView.findViewById(R.id.tv_history);
            mHistoryView = paramView.findViewById(R.id.rl_history);
            paramView.setTag(this);
        }
    }
}
