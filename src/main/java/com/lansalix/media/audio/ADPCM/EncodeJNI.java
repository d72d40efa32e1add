/*
 * Java front end to native encoding in the encodejni library, which loads when the class
 * initialises; Java code never reads or writes nativeHandle.
 */
package com.lansalix.media.audio.ADPCM;

import android.util.Log;

public class EncodeJNI {
    private long nativeHandle;

    static {
        try {
            System.loadLibrary("encodejni");
        } catch (Exception e) {
            Log.i("JNIDemo",e.toString());
        }
    }

    public native void create();
    public native void dispose();
    public native byte[] encode(byte[] buffer,int offset);
}
