/*
 * Shows the sign-up result screen; tapping its image closes the forwarding preference screen if
 * one is open, returns to the dictation tab or relaunches the app, and then finishes this
 * activity.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;

public class signup_popup extends Activity{
    private ImageView img;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_popup);

        img = (ImageView) findViewById(R.id.connection_succes);

        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SettingsActivity.forwardingpreferenceScreen != null) {
                    SettingsActivity.finishForwardingScreenPreferenceScreen();
                }
                // With no main intent recorded, the package's launch intent is started with
                // FLAG_ACTIVITY_CLEAR_TOP; otherwise the existing tab host switches to the
                // dictation tab.
                if (PhilipsDictationRecorderActivity.mainIntent == null) {
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    PhilipsTabHost.switchToDictationTab(null);
                }
                // Finishing after either branch removes the popup from the back stack.
                finish();
            }
        });
    }


}
