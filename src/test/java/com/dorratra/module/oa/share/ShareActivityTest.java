/*
 * Starts ShareActivity with a ShareBean holding a page's title and link, as the browser would, and
 * checks the result. The activity must start a system chooser that wraps an ACTION_SEND intent
 * carrying that title and link, then finish. After each test, Picasso's static singleton field is
 * cleared by reflection, so the next test's new application can install its own.
 */
package com.dorratra.module.oa.share;

import android.content.Intent;

import com.dorratra.module.oa.share.activity.ShareActivity;
import com.dorratra.module.oa.share.bean.ShareBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing, as the web browser starts it: the page's title and link go to the apps that
 * take text, and the share screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {


	@After
	public void tearDown() throws Exception {
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		// The field is private and static, so setAccessible is needed and set takes null as its
		// target.
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	@Test
	public void theTitleAndLinkGoToTheChooser() {
		ShareBean shareBean = new ShareBean();
		shareBean.setLink("http://127.0.0.1/mobileoa/page.aspx");
		shareBean.setTitle("领导一周会议");
		shareBean.setContentType(ShareBean.TYPE_BTL);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("share", shareBean);

		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();

		// Read from the application's shadow, which records activity starts from any context.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// EXTRA_INTENT is the inner send that the chooser offers. Its subject carries the title
		// and its text carries the link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("领导一周会议", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://127.0.0.1/mobileoa/page.aspx", send.getStringExtra(Intent.EXTRA_TEXT));
		// The share screen finishes itself during setup once the chooser has started.
		assertTrue(controller.get().isFinishing());
	}
}
