/*
 * Keeps the remaining time as total seconds. setTime folds the hours and minutes in, so 1 h 1 min
 * 1 s becomes 3661 and shows as 01:01:01.
 */
package com.talvonex.hry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down once a second to 00:00:00, shown as hh:mm:ss.
 */
public class HomeDownTimerView extends TextView implements Runnable {
    private int seconds;

    public HomeDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int hour, int minute, int second) {
        seconds = hour * 3600 + minute * 60 + second;
        setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    public void start() {
        // Dropping any pending tick first keeps repeated start calls from running two countdowns.
        removeCallbacks(this);
        postDelayed(this, 1000);
    }

    @Override
    public void run() {
        // At zero nothing is reposted, so the ticking stops.
        if (seconds > 0) {
            setTime(0, 0, seconds - 1);
            postDelayed(this, 1000);
        }
    }
}
