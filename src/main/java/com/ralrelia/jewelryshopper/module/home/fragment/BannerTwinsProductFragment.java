/*
 * Opens a twins-product list for a banner's PromotionItem, giving each product list a
 * BannerTwinsProductPresenter.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.os.Bundle;

import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.TwinsProductFragment;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.module.home.presenter.BannerTwinsProductPresenter;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;

import java.util.List;

public class BannerTwinsProductFragment extends TwinsProductFragment {

    public static void enter(Context context, PromotionItem item) {
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.Data", item);
        // Besides the item, the arguments carry two boolean flags, both set to true, under the
        // keys "boolean" and "commission_visible".
        args.putBoolean("boolean", true);
        args.putBoolean("commission_visible", true);

        CommonFragmentActivity.enter(context, BannerTwinsProductFragment.class.getName(), args);
    }

    @Override
    protected TwinsProductPresenter getTwinsProductPresenter(List<Product> twinsItem) {
        // A new presenter is made around the given product list on each call.
        return new BannerTwinsProductPresenter(twinsItem);
    }
}
