package com.dorratra.module.oa.web;

import android.content.Intent;
import android.webkit.WebView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.web.activity.DLWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: links the user taps in a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class DLWebActivityTest {

	/** The app holds no CALL_PHONE permission, so a call intent would throw; the dialer takes the number. */
	@Test
	public void aPhoneNumberLinkOpensTheDialer() {
		DLWebActivity web = Robolectric.buildActivity(DLWebActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1:1/mobileoa/page.aspx")).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		shadowOf(web).clearNextStartedActivities();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:13800000001");
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}
}
