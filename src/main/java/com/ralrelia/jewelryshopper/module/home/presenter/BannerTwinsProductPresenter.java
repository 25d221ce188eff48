/*
 * Two-product row for banner listings that reuses TwinsProductPresenter's binding with its own
 * layout and adds a presale badge.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;

import java.util.List;

public class BannerTwinsProductPresenter extends TwinsProductPresenter {

    public BannerTwinsProductPresenter(List<Product> models) {
        super(models);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_twins_product;
    }

    @Override
    protected void bindData(Product model, ViewHolder productHolder, Context ctx) {
        super.bindData(model, productHolder, ctx);
        // The flag view is hidden explicitly for other products so a recycled row does not keep an
        // earlier presale badge.
        if (model.isPreSale()) {
            productHolder.mProductFlagText.setBackgroundResource(R.drawable.shape_yellow_bg_button);
            productHolder.mProductFlagText.setVisibility(View.VISIBLE);
            productHolder.mProductFlagText.setText(R.string.label_presale);
        } else {
            productHolder.mProductFlagText.setVisibility(View.GONE);
        }
    }
}
