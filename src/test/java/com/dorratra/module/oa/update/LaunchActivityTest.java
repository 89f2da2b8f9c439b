/*
 * Tests where LaunchActivity leads on each kind of start. A first start goes to the welcome pages,
 * a start with no stored user goes to sign-in, a newer server version leads to an update download
 * and install, and a relaunch message is shown. Before each test a fresh OaServer is started and
 * the saved login config is pointed at it, marked as set up, and passed to CommUtil. After each
 * test the server stops and Picasso's static singleton is cleared. waitForStartedActivity polls
 * the main looper until LaunchActivity's asynchronous checks start the next screen.
 */
package com.dorratra.module.oa.update;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.login.activity.LoginActivity;
import com.dorratra.module.oa.update.activity.ApkDownloadActivity;
import com.dorratra.module.oa.update.activity.LaunchActivity;
import com.dorratra.module.oa.welcome.activity.WelcomeViewpager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch and welcome pages, from the launcher: the first start shows the
 * welcome pages; later starts check the version against the server and, with no user stored,
 * come to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private OaServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The port the server reports is written into the saved web port just below.
		server = OaServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// Points the saved config at the loopback host and this server's port, and marks it as set
		// up. Launch then uses this server rather than filling in the config itself.
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(app);
		config.setXmppHost("127.0.0.1");
		config.setWebPort(String.valueOf(server.getPort()));
		DLSaveValue.saveDLLoginConfig(config, app);
		DLSaveValue.setHasInitConfig(app, true);
		CommUtil.setLoginConfig(config);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// A null target sets the static field. Without this reset, the next test's application
		// would find a singleton left over from an earlier one.
		singleton.set(null, null);
	}

	/** Runs the main looper until an activity is started, or fails after 10 s. */
	private Intent waitForStartedActivity() throws InterruptedException {
		// Idling runs posted main-thread work, and sleeping 50 ms between checks gives background
		// requests time to answer. Null is returned after 10 s, which makes the callers'
		// assertNotNull fail.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void firstStartShowsTheWelcomePages() throws Exception {
		DLSaveValue.setAPPIsFirstStart(app, true);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForStartedActivity();
		assertNotNull(next);
		assertEquals(WelcomeViewpager.class.getName(), next.getComponent().getClassName());
	}

	/** Permissions granted before the first start (nothing to ask): the welcome pages still show. */
	@Test
	public void firstStartWithThePermissionsGrantedStaysOnTheWelcomePages() throws Exception {
		shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
		DLSaveValue.setAPPIsFirstStart(app, true);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		WelcomeViewpager welcome = Robolectric.buildActivity(WelcomeViewpager.class, waitForStartedActivity()).setup().get();
		assertFalse(welcome.isFinishing());
		// No second screen was started, so the welcome pages are not skipped even when no
		// permission prompt is needed.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// The first-start flag is still set, because only the welcome pages' start button clears
		// it.
		assertTrue(DLSaveValue.getAPPIsFirstStart(app));
	}

	@Test
	public void aFreshInstallTakesTheServerFromTheDeploymentProperties() {
		// Marking the config as not set up makes launch fill it from the deployment properties.
		// Those are expected to name the loopback host used below.
		DLSaveValue.setHasInitConfig(app, false);
		DLSaveValue.setAPPIsFirstStart(app, true);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		assertEquals("127.0.0.1", DLSaveValue.getDlLoginConfig(app).getXmppHost());
		// The base URL is expected to be built from that host and whichever web port the
		// properties set.
		assertEquals("http://127.0.0.1:" + DLSaveValue.getDlLoginConfig(app).getWebPort() + "/mobileoa/",
				com.dorratra.module.oa.http.HttpUtil.getBaseUrl(false));
	}

	@Test
	public void theWelcomePagesStartButtonGoesBackToLaunchOnce() throws Exception {
		DLSaveValue.setAPPIsFirstStart(app, true);
		WelcomeViewpager welcome = Robolectric.buildActivity(WelcomeViewpager.class).setup().get();
		// The button handler does not use its view argument, so null is enough here.
		welcome.startbutton(null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		// The flag is cleared now, so the launch started next takes the later-start path.
		assertFalse(DLSaveValue.getAPPIsFirstStart(app));
	}

	@Test
	public void withNoUserStoredLaunchComesToTheSignInScreen() throws Exception {
		DLSaveValue.setAPPIsFirstStart(app, false);
		DLSaveValue.setStateAutoLogin(app, false);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A server version with a build suffix is compared by its numbers: the same version goes on to sign-in. */
	@Test
	public void aServerVersionWithASuffixComesToTheSignInScreen() throws Exception {
		// The suffix follows numbers equal to the client's version, so there is no update offer
		// and launch goes on to sign-in.
		server.getStore().config().getAsJsonObject("version").addProperty("apkVersion", "1.0-beta");
		withNoUserStoredLaunchComesToTheSignInScreen();
	}

	/** Back on the sign-in screen leaves the app: the launch screen with its spinner is not kept under it. */
	@Test
	public void theLaunchScreenIsNotKeptOnceAnotherCoversIt() throws Exception {
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, LaunchActivity.class), 0);
		// The no-history bit comes from the manifest, so once another screen covers the launch
		// screen the launch screen is dropped.
		assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
	}

	/**
	 * The update at launch: with a newer client on the server, the start offers it, and 立即更新 downloads
	 * the package to the app's files on the card and hands it to the installer.
	 */
	@Test
	public void theOfferedUpdateDownloadsAndGoesToTheInstaller() throws Exception {
		// the device's card holds the app's external files, as on a device
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external files directory then resolves on the mounted card, where the download is
		// written.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// A version above the client's makes launch offer the update in a popup.
		server.getStore().config().getAsJsonObject("version").addProperty("apkVersion", "1.1");
		DLSaveValue.setAPPIsFirstStart(app, false);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		PopupWindow offer = null;
		// The offer arrives after a server answer, so popups are polled for up to 10 s, idling the
		// main looper between checks.
		for (long end = System.currentTimeMillis() + 10000; offer == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			offer = shadowOf(app).getLatestPopupWindow();
		}
		// The popup's title carries the server's version in brackets.
		assertEquals("更新提示(1.1)", ((TextView) offer.getContentView().findViewById(R.id.title)).getText().toString());
		offer.getContentView().findViewById(R.id.okbut).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(ApkDownloadActivity.class.getName(), download.getComponent().getClassName());
		ApkDownloadActivity activity = Robolectric.buildActivity(ApkDownloadActivity.class, download).setup().get();
		// The installer intent only comes once the download has finished, so it is awaited the
		// same way as a started screen.
		Intent install = waitForStartedActivity();
		assertEquals("100%", ((TextView) activity.findViewById(R.id.apk_download_tv_progress)).getText().toString());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The view intent carries the package-archive type so that the installer handles it.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The program restarted by a page whose session ran out (relaunchApp) says so at the start. */
	@Test
	public void aRestartOfTheProgramShowsWhy() throws Exception {
		DLSaveValue.setAPPIsFirstStart(app, false);
		// Launch reads the relaunch message extra and shows it as a toast during setup.
		Robolectric.buildActivity(LaunchActivity.class,
				new Intent().putExtra(CommUtil.EXTRA_RELAUNCH_APP_MSG, "OA登录超时")).setup();
		assertEquals("OA登录超时", ShadowToast.getTextOfLatestToast());
	}
}
