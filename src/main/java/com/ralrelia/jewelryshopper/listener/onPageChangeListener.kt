/*
 * Callback contract that reports the new page index after a page change.
 */
package com.ralrelia.jewelryshopper.listener

interface onPageChangeListener {
    fun onPageChange(index: Int)
}
