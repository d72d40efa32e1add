/*
 * Wraps a binder service handle so callers get plain values instead of handling RemoteException.
 * Each method forwards its call to the held service and, when the call fails, returns a fixed
 * fallback: -2, 0, false or null. Only the allow call, which has no result, just logs the error.
 */
package com.bramero;

import android.os.RemoteException;
import android.util.Log;

/**
 * <code>SaUmsManager</code> is for calling the IPC interface of the SaUms service.
 */
public class SaUmsManager
{
    private static final String TAG = "SAUMSManager";

    /**
     * Must be non-null before any method runs, since only RemoteException is caught and a null
     * service would throw from every call.
     */
    ISaUmsManager mService = null;

    public SaUmsManager(ISaUmsManager service)
    {
        mService = service;
    }

    /**
    *  prohibit MSC from running. Returns -2 if the service call fails.
    */    
    public long SpeechAir_prohibitMSC(String pkg) {
        // The request id sent to the service is the wall-clock time in milliseconds at the moment
        // of the call.
        long id = System.currentTimeMillis();
        try {
            return mService.SpeechAir_prohibitMSC(id, pkg);
        } catch (RemoteException e) {
        }

        // Reached only when the remote call fails; the error is not logged here.
        return -2;
    }

    /**
    *  allow MSC to run.
    */    
    public void SpeechAir_allowMSC(long id) {
        try {
            mService.SpeechAir_allowMSC(id);
        } catch (RemoteException e) {
            Log.e(TAG, "*******SpeechAir_allowMSC******* "+e.toString());
        }
    }
    
    public int getProhibitCount() {
        try {
            return mService.getProhibitCount();
        } catch (RemoteException e) {
            Log.e(TAG, "*******getProhibitCount******* "+e.toString());
            // On failure callers see 0, so a count of 0 does not prove the service answered.
            return 0;
        }
    }
    
    public boolean isProhibit() {
        try {
            return mService.isProhibit();
        } catch (RemoteException e) {
            Log.e(TAG, "*******getProhibitCount******* "+e.toString());
            return false;
        }
    }    
    
    public String[] getProhibitPackages() {
        try {
            return mService.getProhibitPackages();
        } catch (RemoteException e) {
            Log.e(TAG, "*******getProhibitCount******* "+e.toString());
            // Callers must handle null here as well as any array the service returns.
            return null;
        }
    }  
    
    public long[] getProhibitIds(String pkg) {
        try {
            return mService.getProhibitIds(pkg);
        } catch (RemoteException e) {
            Log.e(TAG, "*******getProhibitCount******* "+e.toString());
            return null;
        }
    }
}
