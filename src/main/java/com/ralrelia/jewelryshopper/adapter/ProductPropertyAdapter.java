/*
 * Lays product properties out two per row. getCount is half the list size rounded up. getView
 * binds property 2i to the left half of row i and property 2i + 1 to the right half, hiding the
 * right half when no such property exists. Row views are reused through a tag holding the holders
 * for both halves.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductPropertyAdapter extends BaseAdapter {

    private ViewHolderContainer mContainer;
    private LayoutInflater inflater;
    private List<Product.Property> mProperties = new ArrayList<>();

    public ProductPropertyAdapter(Context context ,List<Product.Property> array){
        mProperties = array;
        inflater = LayoutInflater.from(context);
    }

    private int getLayoutId(){
        return R.layout.list_item_product_property;
    }

    @Override
    public int getCount() {
        int length = mProperties.size();
        // Rounds up: five properties give 2 + 1 = 3 rows.
        return  length/2+length%2 ;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), viewGroup, false);
            mContainer = new ViewHolderContainer(view);
        } else {
            // A recycled view without the holder tag is discarded and a fresh one is inflated.
            Object viewObj = view.getTag();
            if (viewObj instanceof ViewHolderContainer) {
                mContainer = (ViewHolderContainer) viewObj;
            } else {
                view = inflater.inflate(getLayoutId(), viewGroup, false);
                mContainer = new ViewHolderContainer(view);
            }
        }

        if (mProperties != null && mProperties.size() > 0) {
            int index = i*2;
            Product.Property property = mProperties.get(index);
            if (property != null) {
                bindData(property, mContainer.mLeftHolder);
                // Checks that index + 1 exists: with five properties, row 2 has index 4, the test
                // 4 > 4 fails, and the right half becomes invisible while keeping its layout
                // space.
                if (mProperties.size() -1 > index) {
                    // Made visible again because a reused row may have hidden it earlier.
                    mContainer.mRightHolder.mRootView.setVisibility(View.VISIBLE);
                    Product.Property rightProperty = mProperties.get(index+1);
                    bindData(rightProperty, mContainer.mRightHolder);
                } else {
                    mContainer.mRightHolder.mRootView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    protected void bindData(Product.Property property, ViewHolder holder) {
        if (property != null) {
            // Appends a full-width colon to the title; a null value shows as empty text.
            holder.mTitleText.setText(String.format("%s：", property.title));
            holder.mValueText.setText(property.value != null ? property.value : "");
        }
    }

    private static class ViewHolderContainer {
        private ViewHolder mLeftHolder;
        private ViewHolder mRightHolder;

        public ViewHolderContainer(View convertView) {
            View leftView = convertView.findViewById(R.id.layout_product_left);
            View rightView = convertView.findViewById(R.id.layout_product_right);
            mLeftHolder = new ViewHolder(leftView);
            mRightHolder = new ViewHolder(rightView);
            // Tagging the row lets getView find both holders when the view is reused.
            convertView.setTag(this);
        }
    }

    private static class ViewHolder {

        private View mRootView;
        private TextView mTitleText;
        private TextView mValueText;

        public ViewHolder(View convertView) {
            mRootView = convertView;
            mTitleText = (TextView) convertView.findViewById(R.id.tv_property_title);
            mValueText = (TextView) convertView.findViewById(R.id.tv_property_value);
        }
    }
}
