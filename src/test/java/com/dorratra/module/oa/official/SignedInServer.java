/*
 * Sets up the shared state the work-screen tests need: a local OA server, the app's login
 * configuration pointed at it, and a session taken from a real sign-in request. The other helpers
 * run a step while capturing System.err, poll a condition while running the main looper, and reset
 * Picasso's static singleton between tests.
 */
package com.dorratra.module.oa.official;

import com.caj.encrypt.DES;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.LoginUserHttpResult;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import oaserver.OaServer;

/**
 * For the tests of the work screens: the OA server stand-in on a free loopback port, the app's
 * server setting pointed at it and a user signed in (session key and current user set the way
 * the sign-in sets them).
 */
public class SignedInServer {

	/**
	 * Port 0 is passed to OaServer.start, and the port actually used is read back through getPort
	 * below.
	 */
	public static OaServer start(String user) throws Exception {
		OaServer server = OaServer.start(0);
		DLLoginConfig config = CommUtil.getLoginConfig();
		config.setXmppHost("127.0.0.1");
		config.setWebPort("" + server.getPort());
		CommUtil.saveLoginConfig(config);
		// Both the user name and the fixed password go through DES before the login call, as the
		// sign-in screen sends them.
		LoginUserHttpResult result = HttpUtil.getRequestService(false)
				.login(DES.encryptDES(user), DES.encryptDES("123456"), "[]", "2").execute().body();
		// The session key comes from the result's msg, and the current user is the first entry of
		// the data list. An answer with no data rows makes get(0) throw, which stops the test at
		// setup.
		CommUtil.setSessionKey(result.getMsg());
		CommUtil.setCurUser(result.getDataList().get(0));
		return server;
	}

	/**
	 * The host builds the application again for every test while static state stays; Picasso
	 * takes its singleton only once (DLOAApplication.onCreate sets it), so it is cleared after
	 * each test.
	 */
	public static void clearPicasso() throws Exception {
		// The field is private and static, so it is opened by reflection and set to null on the
		// class, with no instance needed.
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/** What is printed to System.err while the step runs (an exception the app catches and prints). */
	public static String errPrintedWhile(Callable<?> step) throws Exception {
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		java.io.PrintStream err = System.err;
		// Auto-flush is on, so everything printed reaches the buffer before it is read.
		System.setErr(new java.io.PrintStream(printed, true));
		try {
			step.call();
		} finally {
			// The original stream is put back in finally, so System.err is restored even when the
			// step throws.
			System.setErr(err);
		}
		return printed.toString();
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 300 rounds with a 20 ms sleep give about six seconds plus looper time. Each round first
		// runs the pending main-looper work, so answers posted from other threads can be handled
		// before the check. Boolean.TRUE.equals treats a null answer as not yet.
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) return true;
			Thread.sleep(20);
		}
		// Running out of rounds gives false instead of throwing, so each caller's assertTrue
		// reports its own message.
		return false;
	}
}
