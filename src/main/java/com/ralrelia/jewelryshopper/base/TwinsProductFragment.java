/*
 * Two-column product list for an activity. It loads products by the item's activity id and packs
 * them two to a row into TwinsProductPresenter rows, filling a half-full last row first. An empty
 * first page in a category gets a single NoProductPresenter placeholder, and tapping a product
 * opens its detail screen.
 */
package com.ralrelia.jewelryshopper.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnTwinsProductClickListener;
import com.ralrelia.jewelryshopper.model.Category;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.ralrelia.jewelryshopper.presenter.NoProductPresenter;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;
import com.ralrelia.jewelryshopper.provider.ProductCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列商品列表页面
 */
public class TwinsProductFragment extends ProductListFragment implements ProductCallBack, OnTwinsProductClickListener {
    /**
     * Read from the "commission_visible" argument, false when absent, and passed unchanged to each
     * row's setCommissionNotVisible.
     */
    protected boolean isCommissionNotVisible;
    /**
     * Null when the argument is absent; then rows get no cateType and no placeholder is added.
     */
    protected Category category;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = (Category) bundle.getSerializable("com.ralrelia.jewelryshop.Category");
            isCommissionNotVisible = bundle.getBoolean("commission_visible");
        }
    }

    @Override
    protected void getProducts() {
        // Without mItem no request is sent, so no callback follows.
        if (mItem != null) {
            mProvider.getProductsByActiveId(mItem.activeId, start, 0, this);
        }
    }

    protected TwinsProductPresenter getTwinsProductPresenter(List<Product> twinsItem) {
        return new TwinsProductPresenter(twinsItem);
    }

    @Override
    protected void update(List<Product> items) {
        // When detached nothing happens, and `start` is not stepped back.
        if (getActivity() == null) {
            return;
        }
        List<MultiCardPresenter> presenters = new ArrayList<>();
        if (items != null && items.size() > 0) {
            TwinsProductPresenter lastPresenter = null;
            if (mAdapter.getCount() > 0) {
                Object lastPresenterObject = mAdapter.getItem(mAdapter.getCount() - 1);
                if (lastPresenterObject instanceof TwinsProductPresenter) {
                    lastPresenter = (TwinsProductPresenter) lastPresenterObject;
                }
            }
            // 上一行只有一个商品时先补齐
            int offsetIndex = 0;
            // A half-full last row takes the first new product. With 5 new items, item 0 fills the
            // old row and rows [1,2] and [3,4] follow; with 6 items the rows are [1,2], [3,4] and
            // [5].
            if (lastPresenter != null && lastPresenter.isOdd()) {
                lastPresenter.addProduct(items.get(0));
                offsetIndex = 1;
            }
            int size = items.size();
            for (int index = offsetIndex; index < size; index += 2) {
                List<Product> twinsItem = new ArrayList<>(2);
                twinsItem.add(items.get(index));
                if (index + 1 < size) {
                    twinsItem.add(items.get(index + 1));
                }
                // Every row shares mTimerListener, so a countdown ending in any row reloads the
                // whole list.
                TwinsProductPresenter presenter = getTwinsProductPresenter(twinsItem);
                presenter.setCommissionNotVisible(isCommissionNotVisible);
                presenter.setTimerListener(mTimerListener);
                if (category != null) {
                    presenter.setCateType(category.id);
                }
                presenter.setOnTwinsProductClickListener(this);
                presenters.add(presenter);
            }

            mAdapter.addPresenters(presenters);
            mAdapter.notifyDataSetChanged();
            // A first page jumps the list back to the top.
            if (start == 1) {
                mPullToRefreshListView.getRefreshableView().setSelection(0);
            }
        } else {
            // The "no more data" toast appears only for later pages.
            if (start > 1) {
                showToast(JewelryShopperApplication.INSTANCE.getString(R.string.label_no_more_data));
            }
            boolean isExisted = false;
            // Scans the rows so that at most one placeholder is ever added.
            if (mAdapter.getCount() > 0) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    Object object = mAdapter.getItem(i);
                    if (object instanceof NoProductPresenter) {
                        isExisted = true;
                        break;
                    }
                }
            }
            // The placeholder needs page 1, no placeholder already shown, and a category.
            if (start == 1 && !isExisted && category != null) {
                Product product = new Product();
                product.goodsId = -2147483648L;
                NoProductPresenter presenter = new NoProductPresenter(product);
                presenters.add(presenter);
                mAdapter.addPresenters(presenters);
                mAdapter.notifyDataSetChanged();
            }
            // The page number is stepped back in every empty case.
            minusStart();
            if (mAdapter.getCount() == 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    protected String getLogType() {
        return "goods_from_mall_page";
    }

    @Override
    public void onTwinsProductClick(Product product, int cateType) {
        // Opens the detail screen with the same "goods_from_mall_page" log type that getLogType
        // returns.
        ProductDetailFragment.enter(getActivity(), product, "goods_from_mall_page");
    }
}
