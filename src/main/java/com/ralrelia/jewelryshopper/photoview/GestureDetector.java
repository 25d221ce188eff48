/*
 * Touch-event consumer that reports whether a scale gesture is underway and forwards gestures to a
 * listener.
 */
package com.ralrelia.jewelryshopper.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
