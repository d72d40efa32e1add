/*
 * Checks client and server certificate chains by forwarding each call to the first trust manager
 * produced by the platform's default TrustManagerFactory for the given key store.
 */
package com.lansalix.communication.speechdrive.trustedinner;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

//the following class provides a trust manager that delegates to the default trust manager of the given key store

public class EasyX509TrustManager implements X509TrustManager
{
    
	private X509TrustManager standardTrustManager = null;
    
    public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException 
    {
	    final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    // A null key store makes the factory use the platform's default trust store.
	    factory.init(keystore);

	    final TrustManager[] trustmanagers = factory.getTrustManagers();
	    if (trustmanagers.length == 0) {
	      throw new NoSuchAlgorithmException("no trust manager found");
	    }
	    // Only the first manager is used; the cast throws ClassCastException if it is not an
	    // X509TrustManager.
	    this.standardTrustManager = (X509TrustManager) trustmanagers[0];
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authtype) throws CertificateException
    {
    	this.standardTrustManager.checkClientTrusted(certificates, authtype);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authtype) throws CertificateException
    {
    	// A rejected chain surfaces as the CertificateException thrown by the delegate.
    	this.standardTrustManager.checkServerTrusted(certificates, authtype);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
    	return this.standardTrustManager.getAcceptedIssuers();
    }
}
