/*
 * Checks the values read at launch and sign-in under Robolectric: the shared disk cache kept in
 * the app's dl_cache folder, the properties and feature flags shipped with the app, and the login
 * config saved through DLSaveValue. Each test writes values and reads them back through a fresh
 * object, so it checks what was stored, not what is held in memory.
 */
package com.dorratra.androidfwk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.cache.DLDiskCache;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** What the launch and sign-in read at start: the disk cache, the shipped properties, the saved login config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DLApplication.class)
public class FwkCommUtilTest {

	@Test
	public void cacheSurvivesANewInstanceOnTheSameDirectory() {
		FwkCommUtil.cache.put("key_local_cache_systemNo", "5");
		ArrayList<String> bg = new ArrayList<String>();
		bg.add("ff0000");
		FwkCommUtil.cache.put("http://127.0.0.1/mobileoalogin_bg", bg);
		FwkCommUtil.cache.put("draft", "text");
		FwkCommUtil.cache.remove("draft");

		// A second cache on the same folder can read the values only if the shared cache wrote
		// them to disk.
		DLDiskCache reopened = new DLDiskCache(new File(DLApplication.getApplication().getFilesDir(), "dl_cache"));
		assertEquals("5", reopened.getAsString("key_local_cache_systemNo"));
		assertEquals(bg, reopened.getAsObject("http://127.0.0.1/mobileoalogin_bg"));
		// The removed key must also be gone on disk.
		assertNull(reopened.getAsString("draft"));
		// a string is not an object and the other way round
		assertNull(reopened.getAsObject("key_local_cache_systemNo"));
		assertNull(reopened.getAsString("http://127.0.0.1/mobileoalogin_bg"));
	}

	@Test
	public void shippedPropertiesGiveLoopbackServerAndPlainDevice() {
		Context context = RuntimeEnvironment.getApplication();
		// The host, port, VPN and device values come from the properties files shipped with the
		// app.
		assertEquals("127.0.0.1", DLKJPropertiesUtils.getXMPPHost(context));
		assertEquals(5222, DLKJPropertiesUtils.getXMPPPort(context));
		assertEquals("", DLKJPropertiesUtils.getVPN(context));
		assertFalse(DLKJPropertiesUtils.isEBenz(context));
		// A flag set in the shipped features overrides the default of true, while an unknown key
		// returns that default.
		assertFalse(DLKJCheckFeatureUtils.getBoolean(context, "isUse_docwrite_submitType", true));
		assertEquals(true, DLKJCheckFeatureUtils.getBoolean(context, "no_such_feature", true));
	}

	@Test
	public void loginConfigSavedAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		DLLoginConfig config = DLSaveValue.getDlLoginConfig(context);
		// A config never saved before reports port 5222.
		assertEquals(5222, config.getXmppPort());
		config.setXmppHost("127.0.0.1");
		config.setXmppPort(15222);
		config.setUsername("u1");
		config.setRemember(true);
		config.setPasswordSHA1("ABC");
		DLSaveValue.saveDLLoginConfig(config, context);

		// The saved config is read back as a new object, so every field must have been stored.
		DLLoginConfig read = DLSaveValue.getDlLoginConfig(context);
		assertEquals("127.0.0.1", read.getXmppHost());
		assertEquals(15222, read.getXmppPort());
		assertEquals("u1", read.getUsername());
		assertEquals(true, read.isRemember());
		assertEquals("ABC", read.getPasswordSHA1());
	}
}
