/*
 * Reads a global system setting and reports dictation mode as on only when its stored string is
 * exactly "true".
 */
package com.bramero.dictationmode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public class DictationMode {

    private static String GLOBAL_DICTATIONMODE = "sps_smart_DictationModeEnabled_value";

    private Context context;

    public DictationMode(Context c) {
        this.context = c;
    }

    @SuppressLint("NewApi")
    public static boolean isDictationMode(Context context) {
        String value = Settings.Global.getString(context.getContentResolver(),
                GLOBAL_DICTATIONMODE);

        // A missing setting counts as off; the match is case-sensitive, so "TRUE" or "1" also mean
        // off.
        if (value == null)
            value = "false";

        if (value.equals("true"))
            return true;
        else
            return false;
    }

}
