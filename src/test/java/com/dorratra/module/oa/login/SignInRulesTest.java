/*
 * Runs a JDK HttpServer on a free local port whose single handler records each decoded query
 * parameter and replies with the status and body held in the fields. The test then points the
 * login config at that server and calls DLLoginUtil.requestSessionKey directly. Each test sets
 * httpStatus and answer before the call and reads query afterwards.
 */
package com.dorratra.module.oa.login;

import android.app.Application;

import com.caj.encrypt.DES;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.login.DLLoginUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The rules the sign-in rests on: the credentials leave the phone DES-encrypted, and an HTTP
 * error becomes a message, never a session key.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

	private Application app;
	private HttpServer server;
	/**
	 * Defaults of status 200 and an empty body hold unless a test changes them.
	 */
	private int httpStatus = 200;
	private String answer = "";
	/**
	 * The handler fills this map, keyed by parameter name; a repeated name keeps its last value.
	 */
	private final Map<String, String> query = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A backlog of 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					// A limit of 2 keeps any further '=' inside the value; a pair with no '=' maps
					// its key to an empty string.
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			byte[] body = answer.getBytes("UTF-8");
			// The body length is sent as the content length, so an empty answer sends 0 bytes.
			exchange.sendResponseHeaders(httpStatus, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			// Closing the body stream completes the exchange.
			out.close();
		});
		server.start();
		setServer("127.0.0.1", server.getAddress().getPort());
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	private void setServer(String host, int port) {
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(app);
		config.setXmppHost(host);
		config.setWebPort(String.valueOf(port));
		DLSaveValue.saveDLLoginConfig(config, app);
		CommUtil.setLoginConfig(config);
	}

	@Test
	public void anHttpErrorGivesAMessageNeverASessionKey() throws Exception {
		httpStatus = 500;
		answer = "server error";
		// A 500 status yields this fixed message, not the reply body "server error".
		assertEquals("网络连接不成功", DLLoginUtil.requestSessionKey(app, "lisi", "123456"));
	}

	@Test
	public void theCredentialsAreSentDesEncrypted() throws Exception {
		// The session key is expected to come from the msg field of a status "0" reply.
		answer = "{\"status\":\"0\",\"msg\":\"0123456789012345678901234567\",\"dataList\":[]}";
		String sessionKey = DLLoginUtil.requestSessionKey(app, "lisi", "123456");
		assertEquals("0123456789012345678901234567", sessionKey);
		// Matching a fresh DES.encryptDES call works only because encrypting the same input gives
		// the same text every time.
		assertEquals(DES.encryptDES("lisi"), query.get("p1"));
		assertEquals(DES.encryptDES("123456"), query.get("p2"));
		assertNotEquals("123456", query.get("p2"));
		// The round trip shows that p1 decrypts back to the user name.
		assertEquals("lisi", DES.decryptDES(query.get("p1")));
	}
}
