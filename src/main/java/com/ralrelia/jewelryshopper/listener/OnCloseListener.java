/*
 * Single no-argument callback for a close action.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnCloseListener {
    void onClose();
}
