/*
 * Callback that passes a selected object of any type and a flag telling whether a checkbox
 * triggered it.
 */
package com.ralrelia.jewelryshopper.listener;

public interface OnSelectListener {
    void onSelect(Object entity,boolean isCheckBox);
}
