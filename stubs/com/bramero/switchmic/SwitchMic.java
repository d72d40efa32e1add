// Stand-in for the recorder hardware's device SDK class com.bramero.switchmic.SwitchMic (vendor firmware,
// not served). There is no microphone switch here: the microphone asked for is only logged.
package com.bramero.switchmic;

import android.content.Context;
import android.util.Log;

public class SwitchMic {

	public static void switchMicTo(Context context, int mic) {
		Log.i("SwitchMic", "microphone " + mic);
	}
}
