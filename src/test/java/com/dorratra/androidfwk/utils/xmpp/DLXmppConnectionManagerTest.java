/*
 * Checks the XMPP connection manager against a server that refuses the connection. The test frees
 * a local port, saves a login config that points at it, and calls connect(), which must throw
 * XMPPException. Afterwards the manager must still report itself disconnected and must keep
 * handing out one connection instance. A disconnect() call must then leave it disconnected.
 */
package com.dorratra.androidfwk.utils.xmpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;

import org.jivesoftware.smack.XMPPException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** Sign-in's XMPP step against a server that refuses: connect fails, nothing reads as connected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DLApplication.class)
public class DLXmppConnectionManagerTest {

	@Test
	public void refusedConnectThrowsAndStaysDisconnected() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int port;
		// Binding to port 0 lets the OS pick a free port, and closing the socket at once leaves
		// nothing listening there, so a connect to that port is refused rather than left to time
		// out.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The manager reads host, port and service name from the saved login config, so the config
		// must be saved before connect() is called.
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(context);
		config.setXmppHost("127.0.0.1");
		config.setXmppPort(port);
		config.setXmppServiceName("127.0.0.1");
		DLSaveValue.saveDLLoginConfig(config, context);

		try {
			// Reaching the next line means connect() returned without an exception, and the test
			// fails on the closed port.
			DLXmppConnectionManager.connect();
			fail("connected to a closed port");
		} catch (XMPPException expected) {
		}
		assertFalse(DLXmppConnectionManager.isConnected());
		// Repeated getConnection() calls must return the same instance, even after a failed
		// connect.
		assertSame(DLXmppConnectionManager.getConnection(), DLXmppConnectionManager.getConnection());
		// disconnect() after a failed connect must not throw, and the state stays disconnected.
		DLXmppConnectionManager.disconnect();
		assertFalse(DLXmppConnectionManager.isConnected());
	}
}
