/*
 * Shows one flash-sale session's products in the shared two-column product list, rendered by
 * PanicBuyingItemPresenter.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.os.Bundle;

import com.ralrelia.jewelryshopper.base.TwinsProductFragment;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.presenter.PanicBuyingItemPresenter;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;

import java.util.List;

public class PanicBuyingPageFragment extends TwinsProductFragment {
    /**
     * Used by the pager adapter; the bundle carries the session under the Data key.
     */
    public static PanicBuyingPageFragment getInstance(Bundle bundle) {
        PanicBuyingPageFragment fragment = new PanicBuyingPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected TwinsProductPresenter getTwinsProductPresenter(List<Product> twinsItem) {
        return new PanicBuyingItemPresenter(twinsItem);
    }

    @Override
    public void onTwinsProductClick(Product product, int position) {
        // Opens the product detail with the source tag goods_from_panic.
        ProductDetailFragment.enter(getActivity(), product, "goods_from_panic");
    }
}
