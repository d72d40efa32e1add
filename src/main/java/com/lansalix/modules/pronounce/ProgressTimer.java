/*
 * A repeating tick on the main looper. start posts the runnable after one interval, and each run
 * re-posts itself while running is true. stopTicking clears the flag and removes any pending post.
 */
package com.lansalix.modules.pronounce;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks every interval on the main thread from start until stopTicking.
 */
public class ProgressTimer {

    public interface OnTickListener {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final OnTickListener listener;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // If onTick calls stopTicking, the re-post below still happens; this check makes that
            // last post do nothing.
            if (running) {
                listener.onTick();
                handler.postDelayed(this, interval);
            }
        }
    };

    public ProgressTimer(long interval, OnTickListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    public void start() {
        // A second start does not double the rate, and the first tick comes one interval after
        // start.
        if (!running) {
            running = true;
            handler.postDelayed(tick, interval);
        }
    }

    public void stopTicking() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
