/*
 * Tests the settings screens: the notification switches, changing the password against the
 * signed-in server, the screen-lock switch, scrolling the main settings screen, and signing out
 * after the screen is rebuilt. signsIn calls the login endpoint directly to see which password the
 * server now accepts, and change fills the three password fields and taps save. Tests that start a
 * server stop it in finally.
 */
package com.dorratra.module.oa.preference;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caj.encrypt.DES;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.preference.activity.PreferenceMainActivity;
import com.dorratra.module.oa.preference.activity.PreferenceMsgNotiActivity;
import com.dorratra.module.oa.preference.activity.PreferenceSaftSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Message notification switches are saved and shown again; the password changes only
 * when the server accepts the old one; the screen-lock switch starts drawing a gesture; the
 * settings screen's lower buttons scroll into view on a small screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {

	/**
	 * Picasso's singleton is cleared after each test, as in the other test classes.
	 */
	@After
	public void clearPicasso() throws Exception {
		SignedInServer.clearPicasso();
	}

	@Test
	public void notificationSwitchesAreKept() {
		// The sound switch starts checked. The lights switch must start unchecked, since one click
		// leaves it checked below.
		PreferenceMsgNotiActivity first = Robolectric.buildActivity(PreferenceMsgNotiActivity.class).setup().get();
		CheckBox sound = (CheckBox) first.findViewById(R.id.preference_msg_noti_cb_sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		((CheckBox) first.findViewById(R.id.preference_msg_noti_cb_lights)).performClick();
		// The switch is stored as soon as it is clicked, with no save step.
		assertFalse(DLSaveValue.getPreferenceConfig(RuntimeEnvironment.getApplication()).isSoundNoti());

		// A second, fresh activity shows what was stored: sound now off, shake untouched and still
		// on, lights now on.
		PreferenceMsgNotiActivity again = Robolectric.buildActivity(PreferenceMsgNotiActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.preference_msg_noti_cb_sound)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.preference_msg_noti_cb_shake)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.preference_msg_noti_cb_lights)).isChecked());
	}

	/**
	 * Goes straight to the login endpoint, with DES-encrypted values, so the check does not depend
	 * on the screen. isSuccess reports whether the server accepted the pair.
	 */
	private static boolean signsIn(String user, String password) throws Exception {
		return HttpUtil.getRequestService(false).login(DES.encryptDES(user), DES.encryptDES(password), "[]", "2")
				.execute().body().isSuccess();
	}

	/**
	 * Confirmation gets the same value as the new password, so only the old password can cause a
	 * rejection.
	 */
	private static void change(PreferenceSaftSettingActivity activity, String old, String fresh) {
		((EditText) activity.findViewById(R.id.edtOldPwd)).setText(old);
		((EditText) activity.findViewById(R.id.edtNewPwd)).setText(fresh);
		((EditText) activity.findViewById(R.id.edtConformPwd)).setText(fresh);
		((Button) activity.findViewById(R.id.btnSave)).performClick();
	}

	@Test
	public void thePasswordChangeFieldsHideWhatIsTyped() {
		PreferenceSaftSettingActivity activity = Robolectric.buildActivity(PreferenceSaftSettingActivity.class).setup().get();
		// All three fields must mask what is typed with a password transformation.
		for (int id : new int[] {R.id.edtOldPwd, R.id.edtNewPwd, R.id.edtConformPwd}) {
			assertTrue(((EditText) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod);
		}
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		// The user is signed in with the password 123456, the one SignedInServer.start always
		// sends.
		OaServer server = SignedInServer.start("lisi");
		try {
			final PreferenceSaftSettingActivity activity = Robolectric.buildActivity(PreferenceSaftSettingActivity.class).setup().get();
			final Button save = (Button) activity.findViewById(R.id.btnSave);
			change(activity, "wrong-old", "abc12345");
			// The rejected attempt counts as finished once the save button reports a click
			// listener. After that, the server must still accept the old password and refuse the
			// new one.
			assertTrue(SignedInServer.waitFor(() -> save.hasOnClickListeners()));
			assertTrue(signsIn("lisi", "123456"));
			assertFalse(signsIn("lisi", "abc12345"));

			change(activity, "123456", "abc12345");
			// A change the server accepts is stored locally as well; the wait ends when the saved
			// password equals the new one.
			assertTrue(SignedInServer.waitFor(() -> "abc12345".equals(DLSaveValue.getPassword(activity))));
			assertTrue(signsIn("lisi", "abc12345"));
			assertFalse(signsIn("lisi", "123456"));

			// the screen lock: switching it on starts drawing a gesture
			((CheckBox) activity.findViewById(R.id.screenLockCheckBox)).performClick();
			// Switching the lock on records an intent for the gesture screen instead of opening
			// it.
			Intent gesture = shadowOf(activity).getNextStartedActivity();
			assertNotNull(gesture);
			assertEquals("com.dorratra.module.oa.base.widgets.screenlock.activity.CreateGesturePasswordActivity",
					gesture.getComponent().getClassName());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running.
			server.stop();
		}
	}

	@Test
	public void theLowerSettingsButtonsScrollIntoView() throws Exception {
		OaServer server = SignedInServer.start("lisi");
		try {
			// The extra asks for the logout button to be shown, which puts the update button lower
			// on the screen.
			PreferenceMainActivity activity = Robolectric.buildActivity(PreferenceMainActivity.class,
					new Intent().putExtra("preference_key_is_show_logout", true)).setup().get();
			// Idling the looper lets the posted layout work finish before positions are measured.
			shadowOf(Looper.getMainLooper()).idle();
			View update = activity.findViewById(R.id.preference_btn_check_update);
			Rect shown = new Rect();
			// getGlobalVisibleRect gives false while no part of the button is on screen.
			assertFalse("below the screen at first", update.getGlobalVisibleRect(shown));
			// The rectangle covers the whole button, and immediate=true asks for the scroll
			// without animation.
			update.requestRectangleOnScreen(new Rect(0, 0, update.getWidth(), update.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(update.getGlobalVisibleRect(shown));
			// Equal heights mean the whole button, not just part of it, came into view.
			assertEquals(update.getHeight(), shown.height());
		} finally {
			server.stop();
		}
	}

	/** Turned (the screen made again), the settings screen's 注销 still signs out to the sign-in screen. */
	@Test
	public void logoutWorksAfterTheScreenIsTurned() throws Exception {
		OaServer server = SignedInServer.start("wangwu");
		try {
			PreferenceMainActivity activity = Robolectric.buildActivity(PreferenceMainActivity.class,
					new Intent().putExtra("preference_key_is_show_logout", true)).setup().recreate().get();
			shadowOf(Looper.getMainLooper()).idle();
			activity.findViewById(R.id.preference_btn_logout).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertNotNull(next);
			// The sign-in screen is told through this extra that it was reached by signing out.
			assertTrue(next.getBooleanExtra("loginActivity_key_logout", false));
		} finally {
			server.stop();
		}
	}
}
