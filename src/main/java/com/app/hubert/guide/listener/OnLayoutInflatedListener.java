/*
 * Callback that receives an inflated view together with a rectangle once its layout is inflated.
 */
package com.app.hubert.guide.listener;

import android.graphics.RectF;
import android.view.View;

public interface OnLayoutInflatedListener {
    /**
     * invoke when layout inflated
     */
    void onLayoutInflated(View view, RectF rectF);

}
