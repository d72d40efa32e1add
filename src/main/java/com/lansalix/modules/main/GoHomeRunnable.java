/*
 * Opens MainActivity and closes the splash, unless the splash is already finishing, so a splash
 * left early does not reopen the main screen.
 */
package com.lansalix.modules.main;

import android.content.Intent;

/**
 * Leaves the splash for the main screen.
 */
class GoHomeRunnable implements Runnable {

    private final SplashActivity activity;

    GoHomeRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
