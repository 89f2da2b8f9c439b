package com.dorratra.module.oa.web;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.web.activity.DLWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: links the user taps in a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class DLWebActivityTest {

	/** A tel: link calls the number, a call that the app's manifest asks leave for. */
	@Test
	public void aPhoneNumberLinkCallsIt() throws Exception {
		DLWebActivity web = Robolectric.buildActivity(DLWebActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1:1/mobileoa/page.aspx")).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		shadowOf(web).clearNextStartedActivities();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:13800000001");
		Intent call = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		String[] asked = web.getPackageManager().getPackageInfo(web.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.CALL_PHONE));
	}
}
