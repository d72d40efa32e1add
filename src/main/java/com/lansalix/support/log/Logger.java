package com.lansalix.support.log;

import android.util.Log;

/**
 * Debug and error log of the course part.
 */
public class Logger {

    private static final String TAG = "SpeechApp";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
