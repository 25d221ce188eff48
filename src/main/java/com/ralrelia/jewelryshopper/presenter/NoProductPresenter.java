/*
 * Supplies the placeholder card for the no-product layout and reports view type 3. getView
 * inflates the layout on first use, or when the recycled view's tag is not this class's holder,
 * and otherwise reuses the tagged holder. No product data is bound to the view.
 */
package com.ralrelia.jewelryshopper.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;

public class NoProductPresenter implements MultiCardPresenter {

    private ViewHolder mHolder;

    private Product mProduct;

    public NoProductPresenter(Product product) {
        this.mProduct = product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
                        LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);

        } else {
            // A view tagged by another presenter's holder has a different layout, so it is
            // replaced with a fresh inflation instead of being reused.
            Object tmp = convertView.getTag();
            if (tmp instanceof ViewHolder) {
                mHolder = (ViewHolder) tmp;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mHolder = new ViewHolder(convertView);
            }
        }

        return convertView;
    }

    private int getLayoutId() {

        return R.layout.list_item_no_product;
    }
    @Override
    public int getViewType() {
        return 3;
    }



    private static class ViewHolder {

        private View mTipsView;

        public ViewHolder(View view) {

            mTipsView = view.findViewById(R.id.tv_tips);

            // Tagging the view lets a later getView recognise and reuse this holder.
            view.setTag(this);
        }


    }
}
