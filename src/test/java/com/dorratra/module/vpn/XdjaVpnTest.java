/*
 * Robolectric test for the VPN start helper. It puts a fake client on loopback port 3001 in a
 * background thread, which reads one request and answers with text starting "OK 100".
 * XdjaUtil.startVpn is called on a plain activity, and the test checks the class name of the
 * activity it starts. It then runs the main looper until the callback's onSuccess fires, and
 * compares the request text with GETSTATUS.
 */
package com.dorratra.module.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorratra.module.vpn.xdja.VpnTask;
import com.dorratra.module.vpn.xdja.XdjaUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VPN start: the VPN client's screen is opened, and the start waits until the local
 * VPN client (on its loopback port 3001) answers GETSTATUS with "OK 100".
 */
@RunWith(RobolectricTestRunner.class)
public class XdjaVpnTest {


	/**
	 * Clearing the field through reflection lets the next test's new application set Picasso's
	 * singleton again.
	 */
	@After
	public void tearDown() throws Exception {
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	@Test
	public void theStartSucceedsWhenTheVpnClientReportsItIsUp() throws Exception {
		final ServerSocket vpnClient = new ServerSocket(3001, 1, InetAddress.getByName("127.0.0.1"));
		// One-element arrays let the lambda and the callback write results the test thread reads
		// afterwards.
		final String[] asked = new String[1];
		Thread fake = new Thread(() -> {
			try (Socket s = vpnClient.accept()) {
				InputStream in = s.getInputStream();
				byte[] buf = new byte[64];
				// A single read of at most 64 bytes is taken as the whole request.
				int n = in.read(buf);
				asked[0] = new String(buf, 0, n, "UTF-8");
				OutputStream out = s.getOutputStream();
				out.write("OK 100 connected".getBytes("UTF-8"));
				out.flush();
				// The socket stays open for 500 ms after the answer before try-with-resources
				// closes it.
				Thread.sleep(500);
			} catch (Exception e) {
				// the test fails on its own when nothing answered
			}
		});
		fake.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			final boolean[] succeeded = new boolean[1];
			XdjaUtil.startVpn(activity, new VpnTask.VpnCallback() {
				@Override
				public void onSuccess() {
					succeeded[0] = true;
				}

				@Override
				public void onFail() {
				}
			});
			Intent client = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.xdja.safeclient.StartVpnActivity", client.getComponent().getClassName());

			// The loop runs the main looper every 50 ms so callbacks posted to it can run, and
			// gives up after 10 seconds.
			long end = System.currentTimeMillis() + 10000;
			while (!succeeded[0] && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertTrue(succeeded[0]);
			assertEquals("GETSTATUS", asked[0]);
		} finally {
			// Closing the server socket ends an accept that is still waiting, and join waits at
			// most 2 seconds for the thread.
			vpnClient.close();
			fake.join(2000);
		}
	}
}
