/*
 * Query callback that answers whether a given position counts as selected.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
