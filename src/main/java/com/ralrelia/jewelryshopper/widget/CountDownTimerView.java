/*
 * Shows an hours, minutes and seconds countdown driven by an Android CountDownTimer.
 * startInTimeMillis cancels any running timer and starts a new one whose ticks rewrite the three
 * text fields and forward to an optional TimerListener. On finish, all fields read 00 and the
 * listener is told. The timer is cancelled when the view leaves the window.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.TimerListener;

public class CountDownTimerView extends LinearLayout {

    private TextView mHourText;
    private TextView mMinuteText;
    private TextView mSecondText;
    /**
     * The current timer; it is replaced on each start and set to null by stop.
     */
    private CustomCountDownTimer mTimer;

    private TimerListener timerListener;

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_countdowntimer, null, false);

        mHourText = (TextView) view.findViewById(R.id.tv_hour_decade);
        mMinuteText = (TextView) view.findViewById(R.id.tv_min_decade);
        mSecondText = (TextView) view.findViewById(R.id.tv_sec_decade);
        addView(view);
    }

    public void startInTimeMillis(long millisInFuture, long countDownInterval) {
        if (mTimer != null) {
            mTimer.cancel();
        }

        // A zero or negative interval falls back to one second; a non-positive duration cancels
        // the old timer without starting a new one.
        countDownInterval = countDownInterval > 0 ? countDownInterval : 1000;
        if (millisInFuture > 0) {
            mTimer = new CustomCountDownTimer(millisInFuture, countDownInterval);
            mTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the timer from updating a detached view or calling the listener
        // afterwards.
        stop();
        super.onDetachedFromWindow();
    }

    public void startInTimeMillis(long millisInFuture) {
        startInTimeMillis(millisInFuture, 1000);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    private class CustomCountDownTimer extends CountDownTimer {
        public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisInFuture) {
            // Any exception from updating the views or from the listener is caught and ignored, so
            // later ticks still run.
            try {
                // remaining time in tenths of a second
                long deciSeconds = millisInFuture / 100;
                // Below 100 ms the digits keep their previous values, but the listener still gets
                // the tick.
                if (deciSeconds > 0) {
                    // Example: 3725400 ms is 37254 tenths; 37254 / 36000 = 1 hour, 1254 / 600 = 2
                    // minutes, 54 / 10 = 5 seconds, shown as 01:02:05. Hours are not capped, so
                    // 100 hours shows three digits.
                    int hour = (int) (deciSeconds / (10 * 3600));
                    int min = (int) (deciSeconds % (10 * 3600) / (10 * 60));
                    int sec = (int) (deciSeconds % (10 * 60) / 10);

                    mHourText.setText(getTimeText(hour));
                    mMinuteText.setText(getTimeText(min));
                    mSecondText.setText(getTimeText(sec));
                }

                if (timerListener != null) {
                    timerListener.onTick(millisInFuture);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFinish() {
            try {
                mHourText.setText("00");
                mMinuteText.setText("00");
                mSecondText.setText("00");
                if (timerListener != null) {
                    timerListener.onFinish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pads single digits with a leading zero: 5 becomes "05", and 12 stays "12".
     */
    private String getTimeText(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }
}
