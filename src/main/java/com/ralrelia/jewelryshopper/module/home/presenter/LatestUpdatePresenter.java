/*
 * Inflates a fixed today-update row for a multi-type list without binding any data into it;
 * getView only makes sure the returned view carries this presenter's ViewHolder as its tag.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;

/**
 * 最新消息
 *
 */
public class LatestUpdatePresenter implements MultiCardPresenter {

    private ViewHolder mHolder;

    protected String imgUrl;

    public LatestUpdatePresenter(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
        } else {
            // A recycled view whose tag is not this ViewHolder came from another row layout, so a
            // fresh view is inflated rather than reused.
            Object object = convertView.getTag();
            if (object instanceof ViewHolder) {
                mHolder = (ViewHolder) object;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mHolder = new ViewHolder(convertView);
            }
        }


        return convertView;
    }

    /**
     * Function: getLayoutId 获取布局资源
     *
     * @return
     */
    private int getLayoutId() {
        return R.layout.list_item_today_update;
    }

    /**
     * Function: getViewType 获取ViewType
     *
     * @see com.ralrelia.jewelryshopper.presenter.MultiCardPresenter#getViewType()
     */
    @Override
    public int getViewType() {
        // Constant view type reported for every instance of this row.
        return 7;
    }

    private static class ViewHolder {
        /**
         * Storing itself as the tag here is what lets the instanceof check in getView recognize
         * views built by this presenter.
         */
        public ViewHolder(View convertView) {
            convertView.setTag(this);
        }
    }

}
