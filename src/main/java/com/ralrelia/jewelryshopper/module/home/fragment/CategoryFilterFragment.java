/*
 * A category product list that fetches through categoryFilter instead of filter, and only when a
 * filter item exists, and shows no header.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

public class CategoryFilterFragment extends CategoryProductListFragment {

    @Override
    protected void getProducts() {
        if (mFilterItem != null) {
            mSearchProvider.categoryFilter(mFilterItem, start, this);
        }
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }
}
