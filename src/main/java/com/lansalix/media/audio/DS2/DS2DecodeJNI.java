/*
 * Declares native DS2 decoding from the same encodejni library the encoders load; decode takes a
 * byte buffer and returns bytes produced by native code.
 */
package com.lansalix.media.audio.DS2;

import android.util.Log;

public class DS2DecodeJNI {
    private long nativeHandle;

    static {
        try {
            System.loadLibrary("encodejni");
        } catch (Exception e) {
            Log.i("JNIDemo",e.toString());
        }
    }

    /*
     * Ds2 解压 的初始化、释放和解码
     */
    public native void create();
    public native byte[] decode(byte[] buffer);
    public native void dispose();
}
