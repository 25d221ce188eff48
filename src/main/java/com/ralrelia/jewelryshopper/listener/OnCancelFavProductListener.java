/*
 * Single callback that hands over the Product to cancel.
 */
package com.ralrelia.jewelryshopper.listener;

import com.ralrelia.jewelryshopper.model.Product;

public interface OnCancelFavProductListener {
    void onCancel(Product product);
}
