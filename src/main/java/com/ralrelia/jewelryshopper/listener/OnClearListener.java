/*
 * Single no-argument callback for a clear action.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnClearListener {
    void onClear();
}
