/*
 * Single callback that passes one string value, named norm, when an item is clicked.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnItemClickListener {
    void onItemClick(String norm);
}
