/*
 * Callback that passes a clicked Product together with an integer elevation value.
 */
package com.ralrelia.jewelryshopper.listener;

import com.ralrelia.jewelryshopper.model.Product;

public interface OnTwinsProductClickListener {

    void onTwinsProductClick(Product product, int elevation);

}
