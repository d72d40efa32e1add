// Stand-in for the recorder hardware's device SDK class com.bramero.setmicgain.SetMicGain (vendor firmware,
// not served). There is no microphone amplifier here: the gain asked for is only logged.
package com.bramero.setmicgain;

import android.content.Context;
import android.util.Log;

public class SetMicGain {

	public static void setGainValue(Context context, int gain) {
		Log.i("SetMicGain", "microphone gain " + gain);
	}
}
