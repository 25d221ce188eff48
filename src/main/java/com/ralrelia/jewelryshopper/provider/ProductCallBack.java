/*
 * Declares the callback that receives a product list or a search failure message.
 */
package com.ralrelia.jewelryshopper.provider;

import com.ralrelia.jewelryshopper.model.Product;

import java.util.List;

public interface ProductCallBack extends BaseServiceProvider.AbstractServiceCallback {
    void onSearch(List<Product> products);

    void onSearchFailure(String error);
}
