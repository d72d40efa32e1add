/*
 * Fixed-length float history: pushEnd drops index 0 and adds at the end, pushStart drops the last
 * value and adds at 0. Synchronized, so cloneArray returns a consistent copy; length must be at
 * least 1.
 */
package com.lansalix.media.audio;

import java.util.Arrays;

public class AudioRingBuffer {

private float[] visualdata;
private final int length;

public AudioRingBuffer(int length){
	this.length = length;
	this.visualdata = new float[this.length];
	Arrays.fill(visualdata, 0);
}

public synchronized void pushEnd(float value){
	System.arraycopy(visualdata, 1, visualdata, 0, length-1);
	visualdata[length-1] = value;
}

public synchronized void pushStart(float value){
	System.arraycopy(visualdata, 0, visualdata, 1, length-1);
	visualdata[0] = value;
}

public synchronized float[] cloneArray(){
	return visualdata.clone();
}

}
