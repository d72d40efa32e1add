/*
 * Supplies TLS sockets to HttpClient for both direct and layered connections. All of them come
 * from one lazily built SSLContext whose only trust manager is EasyX509TrustManager. Before a
 * socket is returned, both paths check the host name against the peer certificate, and a mismatch
 * throws instead.
 */
package com.lansalix.communication.speechdrive.trustedinner;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * TLS sockets for HttpClient's https scheme, from an SSLContext whose trust decisions are those of
 * EasyX509TrustManager. The host name of the server is checked against its certificate.
 */
public class EasySSLSocketFactory implements SocketFactory, LayeredSocketFactory {

	/**
	 * Built on first use by getSSLContext, then shared by every socket from this instance.
	 */
	private SSLContext sslcontext = null;

	private static SSLContext createEasySSLContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
			return context;
		} catch (Exception e) {
			// Any setup failure surfaces as an IOException that carries only the original message.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Synchronized so that concurrent first calls build a single context.
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if (this.sslcontext == null) {
			this.sslcontext = createEasySSLContext();
		}
		return this.sslcontext;
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, such as one from createSocket();
		// otherwise the cast throws.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
		// Binds only when a local address or a positive port is requested; a negative port given
		// with an address becomes 0, so the system picks one.
		if ((localAddress != null) || (localPort > 0)) {
			if (localPort < 0) {
				localPort = 0;
			}
			sslsock.bind(new InetSocketAddress(localAddress, localPort));
		}
		// With a connect timeout of 0 the connect waits without limit; the read timeout applies
		// only after connecting.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;
	}

	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return true;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Wraps an already connected socket in TLS; autoClose decides whether closing the TLS
		// socket also closes the underlying one.
		SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;
	}

	@Override
	public boolean equals(Object obj) {
		// Every instance compares equal to every other and shares one hash code.
		return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return EasySSLSocketFactory.class.hashCode();
	}
}
