/*
 * Edit field that, on speechPad devices, re-applies immersive sticky mode with hidden navigation
 * to the DictationActivity window when Back is pressed while the field has focus, before the
 * keyboard handles the key.
 */
package com.lansalix.activities.settings;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.lansalix.activities.DictationActivity;
import com.lansalix.beans.GlobalSettings;

public class customEditText extends AppCompatEditText {
    private Context ctx;

    public customEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx =context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Relies on DictationActivity.instance being set; the flags are applied for both the down
        // and the up event of the Back key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&GlobalSettings.speechPadDevice())
        {
            DictationActivity.instance.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The event goes on to the default pre-IME handling, so Back keeps its normal effect.
        return super.onKeyPreIme(keyCode, event);
    }
}
