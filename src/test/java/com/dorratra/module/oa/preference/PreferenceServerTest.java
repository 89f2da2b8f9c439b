/*
 * Tests the server settings screen. Values typed in and saved must show up in the stored login
 * configuration and in the base URL the app's requests use, and an IM port that is too long must
 * be refused with a toast and nothing saved. There is no signed-in server here; only the local
 * settings are checked.
 */
package com.dorratra.module.oa.preference;

import android.widget.Button;
import android.widget.EditText;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.preference.activity.PreferenceServerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The server settings screen saves the address and ports, and the app's requests go
 * there from then on.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceServerTest {

	/**
	 * Resets Picasso's singleton after every test, since the application is built again while
	 * static state stays.
	 */
	@After
	public void clearPicasso() throws Exception {
		SignedInServer.clearPicasso();
	}

	@Test
	public void savedAddressIsUsed() {
		PreferenceServerActivity activity = Robolectric.buildActivity(PreferenceServerActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.preference_server_et_address)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.preference_server_et_port_im)).setText("5222");
		((EditText) activity.findViewById(R.id.preference_server_et_web_port)).setText("18080");
		((Button) activity.findViewById(R.id.preference_server_btn_save)).performClick();
		// Runs whatever the save posted to the main looper before the stored values are read.
		ShadowLooper.idleMainLooper();

		DLLoginConfig saved = DLSaveValue.getDlLoginConfig(activity);
		assertEquals("127.0.0.1", saved.getXmppHost());
		// The IM port is stored as a number, while the web port below is stored as text.
		assertEquals(5222, saved.getXmppPort());
		assertEquals("18080", saved.getWebPort());
		assertEquals("http://127.0.0.1:18080/mobileoa", CommUtil.getBaseUrl(false));
	}

	/** An IM port with a digit too many is refused with a message; the screen stays and nothing is saved. */
	@Test
	public void aPortTooLongIsNotSaved() {
		PreferenceServerActivity activity = Robolectric.buildActivity(PreferenceServerActivity.class).setup().get();
		// The stored port is read before typing, so the check below does not depend on a default
		// value.
		int before = DLSaveValue.getDlLoginConfig(activity).getXmppPort();
		((EditText) activity.findViewById(R.id.preference_server_et_address)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.preference_server_et_port_im)).setText("52220000000");
		((EditText) activity.findViewById(R.id.preference_server_et_web_port)).setText("18080");
		((Button) activity.findViewById(R.id.preference_server_btn_save)).performClick();
		ShadowLooper.idleMainLooper();

		// The stored port is unchanged, so the refused save wrote nothing.
		assertEquals(before, DLSaveValue.getDlLoginConfig(activity).getXmppPort());
		// The latest toast must be the app's port-format message.
		assertEquals("服务器端口格式不正确！", ShadowToast.getTextOfLatestToast());
	}
}
