/*
 * Answers whether the device has a network connection, always checked against the app singleton
 * rather than a caller's context, and registers receivers for connectivity-change broadcasts.
 */
package com.lansalix.support.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.lansalix.SpeechApp;
import com.lansalix.communication.NetworkConnectionState;

/**
 * Network state of the running app.
 */
public class NetUtils {

    public static boolean isNetworkConnected() {
        return new NetworkConnectionState().haveNetworkConnection(SpeechApp.getInstance());
    }

    /**
     * Gives the same answer as isNetworkConnected, with a fresh check on each call.
     */
    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    /**
     * Registers for connectivity changes (a system broadcast, delivered to an unexported receiver).
     */
    public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the two-argument
        // overload without an export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
