// Stand-in for com.alexfu.countdownview.core.TimerConstants of the CountDownView library (not in
// any Maven registry): the state of the one running countdown, shared so that a new view can pick
// up a countdown that is already running.
package com.alexfu.countdownview.core;

public class TimerConstants {

    /** True from CountDownView.start() until the countdown stops or ends. */
    public static boolean isTimerRunning = false;

    /** Milliseconds left on the running countdown, updated as it ticks. */
    public static long currentMillis = 0;
}
