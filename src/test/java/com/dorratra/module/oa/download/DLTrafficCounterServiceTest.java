/*
 * Shadows TrafficStats so the test sets the app's received and sent byte counters by hand, then
 * creates and destroys DLTrafficCounterService across three sessions. The session count is the
 * counter's current value minus its value at create; destroy adds the session to a total kept
 * across services, and the total read during a session already includes the running part. reset
 * clears the kept total and restarts the running session from the counter's current value.
 */
package com.dorratra.module.oa.download;

import android.app.Application;
import android.net.TrafficStats;

import com.dorratra.module.oa.download.services.DLTrafficCounterService;

import com.dorratra.module.oa.official.SignedInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;

/**
 * The traffic counter: what the app moves while the download page is open is added to the
 * kept totals when it closes, counts from zero again after a reset, and an unsupported count
 * (-1) is no traffic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DLTrafficCounterServiceTest.Stats.class)
public class DLTrafficCounterServiceTest {

	@Implements(TrafficStats.class)
	public static class Stats {
		/**
		 * Static, so the test can change them between steps and every later call to the shadowed
		 * methods sees the new value; the uid argument is ignored.
		 */
		static long rx, tx;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx;
		}
	}

	@After
	public void clearPicasso() throws Exception {
		SignedInServer.clearPicasso();
	}

	@Test
	public void sessionsAddUpAndResetClears() {
		Application app = RuntimeEnvironment.getApplication();
		Stats.rx = 1000;
		Stats.tx = 100;
		// Worked example: created at rx 1000, the counter moves to 5000, so the session is 4000
		// and the total read during it is 4000 too.
		ServiceController<DLTrafficCounterService> first = Robolectric.buildService(DLTrafficCounterService.class).create();
		Stats.rx = 5000;
		Stats.tx = 300;
		assertEquals(4000, DLTrafficCounterService.getSessionRxBytes());
		assertEquals(4000, DLTrafficCounterService.getTotalRxBytes(app));
		first.destroy();
		// After destroy the session reads 0, while the kept totals are 4000 received and 300 - 100
		// = 200 sent.
		assertEquals(0, DLTrafficCounterService.getSessionRxBytes());
		assertEquals(4000, DLTrafficCounterService.getTotalRxBytes(app));
		assertEquals(200, DLTrafficCounterService.getTotalTxBytes(app));

		ServiceController<DLTrafficCounterService> second = Robolectric.buildService(DLTrafficCounterService.class).create();
		Stats.rx = 6000;
		// The second session starts at 5000 and the counter is now 6000: 4000 kept plus 1000
		// running gives 5000.
		assertEquals(5000, DLTrafficCounterService.getTotalRxBytes(app));
		DLTrafficCounterService.reset(app);
		assertEquals(0, DLTrafficCounterService.getTotalRxBytes(app));
		// reset at 6000 leaves 0, so by destroy at 6500 only 500 is counted; counting restarted
		// from the counter value at reset, not from the session's start.
		Stats.rx = 6500;
		second.destroy();
		assertEquals(500, DLTrafficCounterService.getTotalRxBytes(app));

		// a platform that cannot count gives -1: no traffic, never a negative total
		Stats.rx = TrafficStats.UNSUPPORTED;
		// Created and destroyed with the counter at -1, the session adds nothing and the total
		// stays at 500.
		ServiceController<DLTrafficCounterService> third = Robolectric.buildService(DLTrafficCounterService.class).create();
		third.destroy();
		assertEquals(500, DLTrafficCounterService.getTotalRxBytes(app));
	}
}
