/*
 * Shows a single clear-history row whose button forwards taps to the OnClearListener given at
 * construction; with a null listener the tap does nothing.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnClearListener;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;

public class ClearHistoryPresenter implements MultiCardPresenter {

    private ViewHolder mHolder;
    private OnClearListener mListener;

    public ClearHistoryPresenter(OnClearListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView, LayoutInflater inflater) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), parentView, false);
            mHolder = new ViewHolder(view);
        } else {
            // A recycled view may carry a different holder, since DailyNewsPresenter also reports
            // view type 1; in that case a fresh row is inflated instead of casting.
            Object obj = view.getTag();
            if (obj instanceof ViewHolder) {
                mHolder = (ViewHolder) obj;
            } else {
                view = inflater.inflate(getLayoutId(), parentView, false);
                mHolder = new ViewHolder(view);
            }
        }

        // Rebound on every getView so the reused row calls this presenter's listener.
        mHolder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClear();
                }
            }
        });
        return view;
    }

    private int getLayoutId() {
        return R.layout.list_item_clear_history;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    private static class ViewHolder {
        private View mClearView;

        public ViewHolder(View view) {
            mClearView = view.findViewById(R.id.ll_clear_history);
            view.setTag(this);
        }
    }
}
