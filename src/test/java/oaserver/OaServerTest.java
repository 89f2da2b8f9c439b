package oaserver;

import com.caj.encrypt.DES;
import com.dorratra.module.oa.base.utils.SysConstant;
import com.dorratra.module.oa.http.beens.LoginUserHttpResult;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;
import com.dorratra.module.oa.http.service.RequestService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on, asked through the app's RequestService: the sign-in checks the
 * password, and a call without a valid session key is refused with the text the app looks for.
 */
public class OaServerTest {

	private static OaServer server;
	private static RequestService service;

	@BeforeClass
	public static void start() throws Exception {
		server = OaServer.start(0);
		service = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getPort() + "/mobileoa/")
				.addConverterFactory(GsonConverterFactory.create()).build().create(RequestService.class);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static LoginUserHttpResult login(String user, String password) throws Exception {
		return service.login(DES.encryptDES(user), DES.encryptDES(password), "[]", "2").execute().body();
	}

	@Test
	public void signInChecksThePassword() throws Exception {
		LoginUserHttpResult wrong = login("lisi", "not-the-password");
		assertFalse(wrong.isSuccess());
		assertTrue(wrong.getDataList().isEmpty());

		LoginUserHttpResult right = login("lisi", "123456");
		assertTrue(right.isSuccess());
		// DLLoginUtil takes a message of 25 characters or more as the session key
		assertTrue(right.getMsg().length() >= 25);
		assertEquals("lisi", right.getDataList().get(0).getUserid());
	}

	@Test
	public void aWrongSessionKeyIsRefused() throws Exception {
		String key = login("zhangsan", "123456").getMsg();
		MsgUserHttpResult refused = service.userGetSysAddressList("101", "", "", 10, 1, key + "x").execute().body();
		assertFalse(refused.isSuccess());
		assertTrue(refused.getMsg().contains(SysConstant.SESSION_TIMEOUT));

		MsgUserHttpResult allowed = service.userGetSysAddressList("101", "", "", 10, 1, key).execute().body();
		assertTrue(allowed.isSuccess());
		assertEquals(2, allowed.getDataList().size());

		service.userLogout(key).execute();
		assertFalse(service.userGetSysAddressList("101", "", "", 10, 1, key).execute().body().isSuccess());
	}
}
