package com.lansalix.activities;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clock for CounterListener7: count7() starts a timer that calls meinTakt7() every PERIOD ms from
 * its own thread; the listener moves its work to the UI thread itself. The timer ends once a
 * listening activity is destroyed.
 */
class CounterKlasse7 {

	private static final long PERIOD = 500;

	private final CounterListener7 listener;

	CounterKlasse7(CounterListener7 listener) {
		this.listener = listener;
	}

	void count7() {
		final Timer timer = new Timer("CounterKlasse7", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (listener instanceof Activity && ((Activity) listener).isDestroyed()) {
					timer.cancel();
					return;
				}
				listener.meinTakt7();
			}
		}, PERIOD, PERIOD);
	}
}
