package com.ralrelia.jewelryshopper.pickerview.listener;

/**
 * Wheel changed listener interface.
 * <p>The onItemSelected() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnItemSelectedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param index the item index
     */
    void onItemSelected(int index);
}
