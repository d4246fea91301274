package cyou.mrd.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import billing.BillingServer;
import cyou.mrd.sdk.SdkRoot;
import cyou.mrd.sdk.config.SdkConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {

	private static BillingServer billing;

	@BeforeClass
	public static void startBilling() throws Exception {
		SdkRoot.init();
		billing = BillingServer.start();
	}

	@AfterClass
	public static void stopBilling() {
		billing.stop();
	}

	/**
	 * The returned listener is read right after doLogin, so these tests rely on the result being
	 * delivered before doLogin returns.
	 */
	private static DefaultLoginListener login(int channelId, String request) {
		DefaultLoginListener listener = new DefaultLoginListener();
		ILoginProcess process = SdkRoot.getLoginProcessor(channelId);
		process.setRequestData(request);
		process.setLoginListener(listener);
		process.doLogin();
		return listener;
	}

	private static String cyouLogin(String username) {
		return "{\"username\":\"" + username + "\",\"password\":\"p\",\"userip\":\"10.0.0.1\",\"deviceid\":\"d1\"}";
	}

	@Test
	public void channelWhoseSuccessStatusIsZeroGivesEachPlayerAUid() {
		DefaultLoginListener first = login(1001, cyouLogin("u1"));
		DefaultLoginListener second = login(1001, cyouLogin("u2"));

		assertEquals(LoginResultStatus.SDK_LOGIN_SUCCESS, first.getRet());
		assertTrue(first.getUid().startsWith("1001-"));
		assertEquals(LoginResultStatus.SDK_LOGIN_SUCCESS, second.getRet());
		assertNotEquals(first.getUid(), second.getUid());
	}

	@Test
	public void channelWhoseSuccessStatusIsOneLogsIn() {
		DefaultLoginListener listener = login(3002, "{\"sid\":\"s1\",\"userip\":\"10.0.0.1\",\"deviceid\":\"d1\"}");

		assertEquals(LoginResultStatus.SDK_LOGIN_SUCCESS, listener.getRet());
		assertTrue(listener.getUid().startsWith("3002-"));
	}

	@Test
	public void sogouPlayerGetsASogouUid() {
		DefaultLoginListener listener = login(SdkConfig.CHANNELID_SG,
				"{\"sessionKey\":\"k\",\"uid\":\"77\",\"userip\":\"10.0.0.1\",\"deviceid\":\"d1\"}");

		assertEquals(LoginResultStatus.SDK_LOGIN_SUCCESS, listener.getRet());
		assertTrue(listener.getUid().startsWith("3013-"));
	}

	@Test
	public void tbtPlayerGetsATbtUidAndNeedsASessionId() {
		DefaultLoginListener listener = login(SdkConfig.CHANNELID_TBT,
				"{\"sessionId\":\"s1\",\"uid\":\"9\",\"userip\":\"10.0.0.1\",\"deviceid\":\"d1\"}");

		assertEquals(LoginResultStatus.SDK_LOGIN_SUCCESS, listener.getRet());
		assertTrue(listener.getUid().startsWith("3009-"));
		// This request differs only by lacking sessionId, which turns success into a parameter
		// error.
		assertEquals(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, login(SdkConfig.CHANNELID_TBT,
				"{\"uid\":\"9\",\"userip\":\"10.0.0.1\",\"deviceid\":\"d1\"}").getRet());
	}

	@Test
	public void missingOrEmptyFieldIsAParamError() {
		// The first request lacks deviceid; the second has an empty username.
		assertEquals(LoginResultStatus.SDK_LOGIN_PARAM_ERROR,
				login(1001, "{\"username\":\"u1\",\"password\":\"p\",\"userip\":\"10.0.0.1\"}").getRet());
		assertEquals(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, login(1001, cyouLogin("")).getRet());
	}

	@Test
	public void unreachableBillingIsAnHttpException() throws Exception {
		// billing is reassigned in finally so later tests, and stopBilling, work with the
		// restarted server.
		billing.stop();
		try {
			assertEquals(LoginResultStatus.SDK_LOGIN_HTTPEXCEPTION, login(1001, cyouLogin("u1")).getRet());
		} finally {
			billing = BillingServer.start();
		}
	}

	@Test
	public void refusedSignIsALoginFailure() {
		String secret = SdkConfig.BILLING_AppSecret;
		// The secret is swapped for this test only and restored in finally, so other tests keep
		// the configured value.
		SdkConfig.BILLING_AppSecret = "wrong-secret";
		try {
			DefaultLoginListener listener = login(1001, cyouLogin("u1"));
			assertEquals(LoginResultStatus.SDK_LOGIN_FAIL, listener.getRet());
			assertNull(listener.getUid());
		} finally {
			SdkConfig.BILLING_AppSecret = secret;
		}
	}
}
