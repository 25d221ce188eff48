/*
 * A single callback that receives an untyped object on dismissal.
 */
package com.ralrelia.jewelryshopper.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
