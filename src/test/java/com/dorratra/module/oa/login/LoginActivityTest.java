package com.dorratra.module.oa.login;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.login.activity.LoginActivity;
import com.dorratra.module.oa.update.activity.LaunchActivity;
import com.dorratra.module.oa.welcome.activity.WelcomeViewpager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, on the sign-in screen against the OA server stand-in: a wrong password
 * shows the server's message and stays; the right one goes on to class_main, the main screen;
 * with auto sign-in ticked, the next start from the launcher signs in by itself; with no login
 * colour from the server the screen keeps its blue, on which the white check box labels show.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A new server is started for each test and stopped in tearDown, so no test sees another
	 * test's state.
	 */
	private OaServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reads back for the config.
		server = OaServer.start(0);
		app = RuntimeEnvironment.getApplication();
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(app);
		config.setXmppHost("127.0.0.1");
		config.setWebPort(String.valueOf(server.getPort()));
		// The config is both saved through DLSaveValue and handed to CommUtil, so both of them
		// hold the test port.
		DLSaveValue.saveDLLoginConfig(config, app);
		CommUtil.setLoginConfig(config);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// With the static field reset to null, the next test's application can install its own
		// Picasso instance.
		singleton.set(null, null);
	}

	/**
	 * Builds and sets up a fresh LoginActivity, fills in both fields and clicks login, but does
	 * not wait for the answer; the controller is returned so a test can inspect the activity
	 * afterwards.
	 */
	private ActivityController<LoginActivity> signIn(String user, String password) {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.login_et_userid)).setText(user);
		((EditText) activity.findViewById(R.id.login_et_pwd)).setText(password);
		activity.findViewById(R.id.login_btn_login).performClick();
		return controller;
	}

	/** Runs the main looper until done says so, or 10 s have passed. */
	private void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The deadline is 10000 ms from now.
		long end = System.currentTimeMillis() + 10000;
		// done is checked before each round, so a condition that is already true costs no idling;
		// on timeout the loop simply returns, and the caller's next assertion is what fails.
		while (System.currentTimeMillis() < end && !done.call()) {
			// idle runs the tasks posted to the main looper so far; the 50 ms sleep lets work on
			// other threads go on between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		final ActivityController<LoginActivity> controller = signIn("lisi", "wrong");
		runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity returns null only when no activity was started, so the screen did
		// not move on.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void theRightPasswordStartsTheMainScreen() throws Exception {
		signIn("zhangsan", "123456");
		// peek keeps the intent queued, so the assertion below can take it with
		// getNextStartedActivity.
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// class_main is a string resource that names the main screen's class, and it is compared
		// with the started component's class name.
		assertEquals(app.getString(R.string.class_main),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAutoSignInTickedTheNextStartSignsIn() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The click ticks the auto sign-in box before this first, manual sign-in.
		activity.findViewById(R.id.login_cb_auto_login).performClick();
		((EditText) activity.findViewById(R.id.login_et_userid)).setText("zhangsan");
		((EditText) activity.findViewById(R.id.login_et_pwd)).setText("123456");
		activity.findViewById(R.id.login_btn_login).performClick();
		// get removes the first sign-in's intent from the queue, so the later peek sees only what
		// LaunchActivity starts.
		runUntil(() -> shadowOf(app).getNextStartedActivity() != null);
		// Both flags are set before the launcher is built: the app is no longer on its first start
		// and its config counts as set up.
		DLSaveValue.setAPPIsFirstStart(app, false);
		DLSaveValue.setHasInitConfig(app, true);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(app.getString(R.string.class_main),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterTheWelcomePagesTheNextSignInScreenKeepsTheUser() throws Exception {
		WelcomeViewpager welcome = Robolectric.buildActivity(WelcomeViewpager.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.welcome_welcomeviewpager_viewpager);
		// Pages 1 to 3 are turned in order, as a user would swipe through them.
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page);
		}
		welcome.findViewById(R.id.welcome_btn_start).performClick();
		signIn("wangwu", "123456");
		// Any earlier started activity is not enough here; the wait ends only when the queued
		// intent is the main screen.
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null
				&& app.getString(R.string.class_main).equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
		// signed out: the sign-in screen again
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A freshly built sign-in screen must show "wangwu" already filled in.
		assertEquals("wangwu", ((EditText) again.findViewById(R.id.login_et_userid)).getText().toString());
	}

	@Test
	public void withNoServerColourTheLabelsStayOnTheLayoutsBlue() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The cast requires the root background to be a plain ColorDrawable, and its ARGB value is
		// compared exactly.
		assertEquals(0xFF2B6CB0, ((ColorDrawable) activity.findViewById(R.id.login_ll_root).getBackground()).getColor());
	}
}
