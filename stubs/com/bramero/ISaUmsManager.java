// Stand-in for the recorder hardware's IPC interface com.bramero.ISaUmsManager (vendor firmware service
// "saumsservice", not served). Only the calls that SaUmsManager makes; each may fail with RemoteException
// like any binder call. Tests hand an implementation to new SaUmsManager(...).
package com.bramero;

import android.os.RemoteException;

public interface ISaUmsManager {

	long SpeechAir_prohibitMSC(long id, String pkg) throws RemoteException;

	void SpeechAir_allowMSC(long id) throws RemoteException;

	int getProhibitCount() throws RemoteException;

	boolean isProhibit() throws RemoteException;

	String[] getProhibitPackages() throws RemoteException;

	long[] getProhibitIds(String pkg) throws RemoteException;
}
