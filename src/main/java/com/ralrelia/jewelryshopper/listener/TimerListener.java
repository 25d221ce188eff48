/*
 * Countdown callbacks: onTick receives the milliseconds still remaining, and onFinish signals the
 * end.
 */
package com.ralrelia.jewelryshopper.listener;

public interface TimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

}
