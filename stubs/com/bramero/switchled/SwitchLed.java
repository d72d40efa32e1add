// Stand-in for the recorder hardware's device SDK class com.bramero.switchled.SwitchLed (vendor firmware,
// not served). There are no LEDs here: each switch is only logged.
package com.bramero.switchled;

import android.util.Log;

public class SwitchLed {

	public static void turnOnGreenLED() {
		Log.i("SwitchLed", "green on");
	}

	public static void turnOffGreenLED() {
		Log.i("SwitchLed", "green off");
	}

	public static void turnOnRedLED() {
		Log.i("SwitchLed", "red on");
	}

	public static void turnOffRedLED() {
		Log.i("SwitchLed", "red off");
	}
}
