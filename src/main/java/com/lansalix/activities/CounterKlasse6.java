package com.lansalix.activities;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clock for CounterListener6: count6() starts a timer that calls meinTakt6() every PERIOD ms from
 * its own thread; the listener moves its work to the UI thread itself. The timer ends once a
 * listening activity is destroyed.
 */
class CounterKlasse6 {

	private static final long PERIOD = 500;

	private final CounterListener6 listener;

	CounterKlasse6(CounterListener6 listener) {
		this.listener = listener;
	}

	void count6() {
		final Timer timer = new Timer("CounterKlasse6", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (listener instanceof Activity && ((Activity) listener).isDestroyed()) {
					timer.cancel();
					return;
				}
				listener.meinTakt6();
			}
		}, PERIOD, PERIOD);
	}
}
