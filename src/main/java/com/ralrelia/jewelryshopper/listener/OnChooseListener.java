/*
 * Single callback carrying a chosen category name as a plain string.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnChooseListener {
    void onChoose(String categoryName);
}
