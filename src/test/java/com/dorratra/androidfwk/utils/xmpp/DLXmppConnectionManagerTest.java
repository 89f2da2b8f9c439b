/*
 * Tests the XMPP connect step against local sockets standing in for a server. One test points the
 * stored login config at a port that was opened and then closed, and expects connect to fail while
 * the shared connection stays disconnected. The other accepts the client's socket itself and reads
 * the client's opening tag. It then replies with stream features offering TLS and PLAIN, and
 * checks that the client's next tag starts with starttls. readTag reads raw characters up to each
 * '>' so the test can play the server side without an XML parser.
 */
package com.dorratra.androidfwk.utils.xmpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Sign-in's XMPP step against a server that refuses: connect fails, nothing reads as connected;
 * against one that offers TLS: the client asks for it before anything else.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DLApplication.class)
public class DLXmppConnectionManagerTest {

	@Test
	public void refusedConnectThrowsAndStaysDisconnected() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int port;
		// Port 0 lets the OS pick a free port; closing the socket at the end of the block leaves
		// that port with no listener, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The stored login config is changed and saved before connect runs, so the host, port and
		// service name all name the closed local port.
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(context);
		config.setXmppHost("127.0.0.1");
		config.setXmppPort(port);
		config.setXmppServiceName("127.0.0.1");
		DLSaveValue.saveDLLoginConfig(config, context);

		try {
			DLXmppConnectionManager.connect();
			fail("connected to a closed port");
		} catch (XMPPException expected) {
		}
		assertFalse(DLXmppConnectionManager.isConnected());
		// Two calls give the identical object, so a failed connect leaves one shared connection in
		// place rather than a new one per call.
		assertSame(DLXmppConnectionManager.getConnection(), DLXmppConnectionManager.getConnection());
		// Disconnecting a connection that never connected must not throw, and it still reads as
		// disconnected afterwards.
		DLXmppConnectionManager.disconnect();
		assertFalse(DLXmppConnectionManager.isConnected());
	}

	@Test
	public void connectAsksForTlsWhenTheServerOffersIt() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// With a 5 s accept timeout, a client that never dials in fails the test instead of
			// hanging it.
			server.setSoTimeout(5000);
			// as sign-in does (DLLoginUtil.loginIM): the login config's address, then connect
			DLXmppConnectionManager.getConnectionConfig().setUsedHostAddress(
					new HostAddress("127.0.0.1", server.getLocalPort()));
			// connect blocks on the handshake that this thread plays the server side of, so it
			// runs on its own thread; its XMPPException is ignored because only the client's tags
			// are checked.
			Thread connecting = new Thread(() -> {
				try {
					DLXmppConnectionManager.connect();
				} catch (XMPPException e) {
				}
			});
			connecting.start();
			try (Socket client = server.accept()) {
				client.setSoTimeout(5000);
				Reader in = new InputStreamReader(client.getInputStream(), "UTF-8");
				Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
				// The first tag is the client's opening stream header; its content is not checked.
				readTag(in);
				out.write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
						+ " id='s1' from='127.0.0.1' version='1.0'><stream:features>"
						+ "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>"
						+ "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
						+ "</stream:features>");
				out.flush();
				String next = readTag(in);
				// The tag is the assertion message, so a failure shows what the client sent
				// instead.
				assertTrue(next, next.startsWith("<starttls"));
			} finally {
				// Interrupting and joining for up to 5 s stops the connect thread from outliving
				// the test, and disconnect resets the shared connection for later tests.
				connecting.interrupt();
				connecting.join(5000);
				DLXmppConnectionManager.disconnect();
			}
		}
	}

	/** The client's next tag, up to its '>' (a read times out after the socket's timeout). */
	private static String readTag(Reader in) throws Exception {
		StringBuilder tag = new StringBuilder();
		int c;
		// Each character is appended and the loop stops just after a '>' or at end of stream (-1),
		// so a stream that ends at once yields an empty string.
		while ((c = in.read()) != -1 && tag.append((char) c).charAt(tag.length() - 1) != '>') {
		}
		// trim drops whitespace the client may send between tags, so startsWith checks see the '<'
		// first.
		return tag.toString().trim();
	}
}
