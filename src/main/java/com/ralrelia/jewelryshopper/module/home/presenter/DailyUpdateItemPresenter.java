/*
 * Two-product row for the daily new-arrivals list. It swaps in its own layout and, on tap, records
 * an analytics event and opens ProductDetailFragment with the source tag "goods_from_dailynew".
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DailyUpdateItemPresenter extends TwinsProductPresenter {

    public DailyUpdateItemPresenter(List<Product> models) {
        super(models);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_daily_twins_product;
    }

    @Override
    protected void onItemClick(View view, Product model) {
        MobclickAgent.onEvent(view.getContext(), "new_goods_Click_commodity");
        ProductDetailFragment.enter(view.getContext(), model, "goods_from_dailynew", true);
    }

    @Override
    protected void bindData(Product model, ViewHolder productHolder, Context ctx) {
        // Adds nothing to the inherited binding.
        super.bindData(model, productHolder, ctx);
    }
}
