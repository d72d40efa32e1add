/*
 * Runs a task once the network is up: at once on the caller's thread if it already is, otherwise
 * from a connectivity receiver registered on the application context.
 */
package com.lansalix.support.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs a task now when the network is up, otherwise once it comes up.
 */
public class NetworkGate {

    public static void runWhenConnected(Context context, final Runnable task) {
        if (NetUtils.isNetworkAvailable()) {
            task.run();
            return;
        }
        // The application context outlives the caller, so the receiver can stay registered after a
        // screen that asked for the task has gone.
        final Context app = context.getApplicationContext();
        NetUtils.registerNetworkReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (NetUtils.isNetworkAvailable()) {
                    // Unregistering before running means a later broadcast cannot run the task a
                    // second time; while the network stays down the receiver stays registered.
                    app.unregisterReceiver(this);
                    task.run();
                }
            }
        });
    }
}
