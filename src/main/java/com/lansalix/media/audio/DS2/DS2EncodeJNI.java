/*
 * Declares native DS2 encoding with the same shape as EncodeJNI: encodejni loads when the class
 * initialises, and encode receives a buffer plus an offset.
 */
package com.lansalix.media.audio.DS2;

import android.util.Log;

public class DS2EncodeJNI {
    private long nativeHandle;

    static {
        try {
            System.loadLibrary("encodejni");
        } catch (Exception e) {
            Log.i("JNIDemo",e.toString());
        }
    }

    /*
     * Ds2 压缩 的初始化、释放和编码
     */
    public native void create();
    public native void dispose();
    public native byte[] encode(byte[] buffer,int offset);
}
