/*
 * Plays video like a VideoView but also fires a long-press callback when a touch is held for 1.5
 * seconds. Each press starts a CountDownTimer, and a release or cancel stops it, so only a press
 * held until the timer ends reaches onFinish.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

public class LongClickVideoView extends VideoView {
    private CountDownTimer longClickTimer;
    private OnLongClickListener mOnLongClickListener;

    public LongClickVideoView(Context context) {
        super(context);
    }

    public LongClickVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLongClickListener(OnLongClickListener onClickListener) {
        mOnLongClickListener = onClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The tick interval equals the total time, so only onFinish at 1500 ms has an
                // effect; the listener receives null as its view.
                longClickTimer = new CountDownTimer(1500, 1500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        if (mOnLongClickListener != null) {
                            mOnLongClickListener.onLongClick(null);
                        }
                    }
                };
                longClickTimer.start();
                // Returning true claims the gesture, so the UP or CANCEL event that stops the
                // timer is delivered to this view.
                super.onTouchEvent(event);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (longClickTimer != null) {
                    longClickTimer.cancel();
                    longClickTimer = null;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
