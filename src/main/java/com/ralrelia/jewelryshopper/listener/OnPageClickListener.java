/*
 * Callback that receives an image list and the clicked position within it.
 */
package com.ralrelia.jewelryshopper.listener;

import java.util.List;

public interface OnPageClickListener {

    void onPageClick(List<String> images, int position);
}
