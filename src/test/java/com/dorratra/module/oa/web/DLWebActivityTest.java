package com.dorratra.module.oa.web;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.support.web.write.dlwrite_ydy.WriteByHand;
import com.dorratra.module.oa.web.activity.DLWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links the user taps in a web page; the top bar the page sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class DLWebActivityTest {

	@After
	public void clearPicasso() throws Exception {
		SignedInServer.clearPicasso();
	}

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

	/** A page that sets a title and two bar buttons: the title stays beside the buttons, not under them. */
	@Test
	public void thePageTitleIsNotCoveredByThePageButtons() throws Exception {
		DLWebActivity web = Robolectric.buildActivity(DLWebActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1:1/mobileoa/page.aspx")).setup().get();
		Object page = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
		java.lang.reflect.Method command = page.getClass().getMethod("commandUrl", String.class);
		command.setAccessible(true);
		command.invoke(page,
				"http://127.0.0.1:1/mobileoa/AppError.html?barTitle=%E6%B5%8B%E8%AF%95&barBtnText=%E4%BF%9D%E5%AD%98&barBtnText2=%E5%88%A0%E9%99%A4");
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) web.findViewById(R.id.tvTopBarTitle);
		View buttons = (View) web.findViewById(R.id.btn_top_right2).getParent();
		assertEquals("测试", title.getText().toString());
		assertTrue(buttons.getWidth() > 0);
		assertTrue(title.getLeft() + (title.getWidth() + title.getLayout().getLineWidth(0)) / 2 <= buttons.getLeft());
	}

	/** A turned device makes the page anew: its back button still closes it. */
	@Test
	public void theBackButtonClosesThePageAfterTheDeviceTurns() throws Exception {
		DLWebActivity web = Robolectric.buildActivity(DLWebActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1:1/mobileoa/page.aspx")).setup().recreate().get();
		View back = web.findViewById(R.id.cancelBtn);
		assertTrue(back.isShown());
		back.performClick();
		assertTrue(web.isFinishing());
	}

	/** The page's hand-writing pad: Exit, 保存 in its prompt, the upload fails (no server): the pad stays open with the drawing. */
	@Test
	public void aFailedSaveOnExitKeepsThePad() throws Exception {
		DLLoginConfig config = CommUtil.getLoginConfig();
		config.setXmppHost("127.0.0.1");
		config.setWebPort("1");
		CommUtil.saveLoginConfig(config);
		WriteByHand pad = Robolectric.buildActivity(WriteByHand.class, new Intent().putExtra("WorkId", "2")).setup().get();
		shadowOf(pad).clickMenuItem(Menu.FIRST + 4); // 退出
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pad.isFinishing());
	}
}
