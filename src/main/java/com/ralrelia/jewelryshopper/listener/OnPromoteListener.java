/*
 * Single callback that hands over one PromotionItem.
 */
package com.ralrelia.jewelryshopper.listener;

import com.ralrelia.jewelryshopper.model.PromotionItem;

public interface OnPromoteListener {
    void onPromote(PromotionItem promotionItem);
}
