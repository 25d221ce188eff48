/*
 * Single callback that reports a delete by list position only, not by item.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnDeleteListener {
    void onDelete(int position);
}
