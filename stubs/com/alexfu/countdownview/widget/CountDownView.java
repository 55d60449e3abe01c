// Stand-in for com.alexfu.countdownview.widget.CountDownView of the CountDownView library (not in
// any Maven registry): a TextView showing the time left as HH:MM:SS, counting down once a second
// from setInitialTime after start(), and telling its listener when it reaches zero. Only one
// countdown runs at a time (its state is in TimerConstants); it goes on while the view is not shown.
package com.alexfu.countdownview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alexfu.countdownview.core.TimerConstants;

import java.util.Locale;

public class CountDownView extends TextView {

    public interface CountDownListener {
        void onFinishCountDown();
    }

    private static final long TICK_MS = 1000;
    /** The view whose countdown is running; a new start() takes over from it. */
    private static CountDownView running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millis;
    private long endAt;
    private CountDownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, endAt - SystemClock.elapsedRealtime());
            show(left);
            TimerConstants.currentMillis = left;
            if (left == 0) {
                TimerConstants.isTimerRunning = false;
                running = null;
                if (listener != null) {
                    listener.onFinishCountDown();
                }
            } else {
                handler.postDelayed(this, Math.min(TICK_MS, left));
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
        show(0);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show(0);
    }

    public void setInitialTime(long millis) {
        this.millis = millis;
        show(millis);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (running != null) {
            running.handler.removeCallbacks(running.tick);
        }
        running = this;
        endAt = SystemClock.elapsedRealtime() + millis;
        TimerConstants.isTimerRunning = true;
        TimerConstants.currentMillis = millis;
        handler.post(tick);
    }

    /** Stops the running countdown; start() goes on from the time left. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (running == this) {
            running = null;
            millis = Math.max(0, endAt - SystemClock.elapsedRealtime());
            TimerConstants.currentMillis = millis;
            TimerConstants.isTimerRunning = false;
        }
    }

    private void show(long millis) {
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
