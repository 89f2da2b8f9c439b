package com.dorratra.module.oa.preference;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ConfigVersionHttpResult;
import com.dorratra.module.oa.preference.activity.PreferenceServerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oaserver.OaServer;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 (server settings): saving another server on the settings screen sends the next request
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceServerTest {

	private OaServer first;
	private OaServer second;
	private Application app;

	@Before
	public void setUp() throws Exception {
		first = OaServer.start(0);
		second = OaServer.start(0);
		app = RuntimeEnvironment.getApplication();
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(app);
		config.setXmppHost("127.0.0.1");
		config.setWebPort(String.valueOf(first.getPort()));
		DLSaveValue.saveDLLoginConfig(config, app);
		CommUtil.setLoginConfig(config);
	}

	@After
	public void tearDown() throws Exception {
		first.stop();
		second.stop();
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	@Test
	public void savingAnotherServerSendsTheNextRequestThere() throws Exception {
		PreferenceServerActivity activity = Robolectric.buildActivity(PreferenceServerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		EditText webPort = (EditText) activity.findViewById(R.id.preference_server_et_web_port);
		assertEquals(String.valueOf(first.getPort()), webPort.getText().toString());
		((EditText) activity.findViewById(R.id.preference_server_et_address)).setText("127.0.0.1");
		webPort.setText(String.valueOf(second.getPort()));
		activity.findViewById(R.id.preference_server_btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Response<ConfigVersionHttpResult> response = HttpUtil.getRequestService().configGetCfgAndCheckVer("2", "").execute();
		assertEquals(second.getPort(), response.raw().request().url().port());
		assertTrue(response.body().isSuccess());
		assertEquals(String.valueOf(second.getPort()), DLSaveValue.getDlLoginConfig(app).getWebPort());
	}
}
