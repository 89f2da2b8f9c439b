/*
 * Points the app's login settings at a loopback server whose HTTP status and body each test sets
 * through two fields, then checks HttpUtil's base URL and a Retrofit login call. setServer saves
 * the settings and also hands them to CommUtil, and HttpUtil is expected to build its URLs from
 * those settings. tearDown stops the server and resets Picasso's singleton.
 */
package com.dorratra.module.oa.http;

import android.app.Application;
import android.content.Context;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.beens.LoginUserHttpResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the requests rest on: HttpUtil goes to the server of the settings, and an answer
 * with the error status or an HTTP error is not taken as success.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private Application app;
	private HttpServer server;
	/**
	 * The handler reads these on every request, so changing them mid-test changes the next answer.
	 */
	private int httpStatus = 200;
	private String answer = "";

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(httpStatus, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// The port actually bound is read back from the server, since it was chosen by the system.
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

	/**
	 * The XMPP host setting doubles as the web host, and the web port is stored as a string.
	 */
	private void setServer(String host, int port) {
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(app);
		config.setXmppHost(host);
		config.setWebPort(String.valueOf(port));
		DLSaveValue.saveDLLoginConfig(config, app);
		CommUtil.setLoginConfig(config);
	}

	@Test
	public void theBaseUrlFollowsTheServerSettings() {
		// Port 8123 is not served; only the URL is computed.
		setServer("127.0.0.1", 8123);
		assertEquals("http://127.0.0.1:8123/mobileoa/", HttpUtil.getBaseUrl(false));
		// A "transfer_https" flag of true in the "update_alert" preferences switches the scheme to
		// https; commit() writes before the next line reads.
		app.getSharedPreferences("update_alert", Context.MODE_PRIVATE).edit().putBoolean("transfer_https", true).commit();
		assertEquals("https://127.0.0.1:8123/mobileoa/", HttpUtil.getBaseUrl(false));
	}

	@Test
	public void anErrorStatusOrAnHttpErrorIsNoSuccess() throws Exception {
		answer = "{\"status\":\"-1\",\"msg\":\"用户名或密码错误\",\"dataList\":[]}";
		// HTTP 200 with status "-1": Retrofit's isSuccessful is true while the parsed body's
		// isSuccess is false and its msg is kept.
		Response<LoginUserHttpResult> response = HttpUtil.getRequestService().login("a", "b", "[]", "2").execute();
		assertTrue(response.isSuccessful());
		assertFalse(response.body().isSuccess());
		assertEquals("用户名或密码错误", response.body().getMsg());

		// A 500 makes isSuccessful false, whatever the body holds.
		httpStatus = 500;
		answer = "server error";
		assertFalse(HttpUtil.getRequestService().login("a", "b", "[]", "2").execute().isSuccessful());
	}
}
