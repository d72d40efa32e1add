/*
 * Checks that a blob download reached through an https service address really speaks TLS. A plain
 * TCP listener on a free loopback port records the first byte of the first connection, and the
 * saved SpeechDrive points the caller at that port. The listener never answers the handshake, so
 * the download must fail with an IOException. A TLS client opens with a handshake record, so a
 * first byte of 0x16 shows TLS was attempted.
 */
package com.lansalix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.speechdrive.SDBlobStorageCaller;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The blob storage caller over https: httpclient's DefaultHttpClient opens a TLS connection. */
@RunWith(AppTestRunner.class)
public class BlobStorageHttpsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void blobDownloadWithAnHttpsServiceAddressOpensATlsConnection() throws Exception {
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// A one-element array lets the anonymous thread write the value; -1 means nothing has been
		// read yet.
		final int[] firstByte = {-1};
		Thread listener = new Thread() {
			public void run() {
				try {
					// Accepts until server.close() makes accept throw, which ends the thread.
					while (true) {
						Socket socket = server.accept();
						synchronized (firstByte) {
							if (firstByte[0] < 0) {
								firstByte[0] = socket.getInputStream().read();
							}
						}
						socket.close();
					}
				} catch (IOException e) {
					// closed by the test
				}
			}
		};
		// A daemon thread, so a listener still blocked in accept cannot keep the JVM alive.
		listener.setDaemon(true);
		listener.start();

		AppProcess.fresh();
		SpeechDrive drive = new SpeechDrive();
		drive.setUrl("https://127.0.0.1:" + server.getLocalPort() + "/");
		Settings.getSettings(app).getSpeechDriveDAO().saveSpeechDrive(drive);
		try {
			// The address handed to the caller has no scheme, so only the saved drive URL carries
			// https.
			new SDBlobStorageCaller(app, "127.0.0.1:" + server.getLocalPort() + "/acct", "blob1", "?sig=x").download("key", null);
			fail("a port that speaks no TLS answered");
		} catch (IOException e) {
			// the handshake fails: this port speaks no TLS
		} finally {
			server.close();
			AppProcess.clear(); // the app's process ends with the test
		}
		// Reads under the same lock the listener wrote under; if no connection arrived, the value
		// stays -1 and the assertion fails.
		synchronized (firstByte) {
			assertEquals("a TLS handshake record", 0x16, firstByte[0]);
		}
	}
}
