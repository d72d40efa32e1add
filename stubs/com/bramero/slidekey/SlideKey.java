// Stand-in for the recorder hardware's device SDK class com.bramero.slidekey.SlideKey (vendor firmware,
// not served). It holds the slider state that the hardware would report: 131..134 are the slider
// positions (KEYCODE_F1..F4), anything else means "not slid". It is 0 until a test sets it.
package com.bramero.slidekey;

public class SlideKey {

	private static volatile int sliderState = 0;

	public static int getSliderState() {
		return sliderState;
	}

	/** Moves the simulated slider (called by tests only). */
	public static void setSliderState(int state) {
		sliderState = state;
	}
}
