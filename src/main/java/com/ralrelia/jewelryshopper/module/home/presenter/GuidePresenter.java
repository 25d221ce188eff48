/*
 * Shows one feature-guide card in a ViewPager, whose single image comes either from a bundled
 * drawable or from a remote URL, both held in the product's imgUrl.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ViewPager中新特性的卡片展示Presenter
 */
public class GuidePresenter implements CardPresenter {

    private ViewHolder mHolder;

    private Product mProduct;

    public GuidePresenter(Product product){
        mProduct =product;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Inflating against the parent with attach set to false keeps the layout's own size
            // parameters.
            convertView = inflater.inflate(R.layout.page_guide_item, parent, false);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // An all-digit imgUrl is parsed as a drawable resource id and set directly; the emptiness
        // check must come first because an empty string counts as digits-only. Anything else,
        // empty included, is handed to the image loader.
        if(!TextUtils.isEmpty(mProduct.imgUrl) && TextUtils.isDigitsOnly(mProduct.imgUrl)){
            mHolder.mProductImage.setImageResource(Integer.parseInt(mProduct.imgUrl));
        }else {
            ImageLoader.getInstance().displayImage(mProduct.imgUrl, mHolder.mProductImage);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mProductImage;
    }
}
