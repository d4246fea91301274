/*
 * Checks two things after SdkRoot.init: that the config values were loaded, and that a background
 * task was scheduled on Platform's scheduler.
 */
package cyou.mrd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cyou.mrd.Platform;
import cyou.mrd.sdk.config.SdkConfig;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;

public class SdkRootTest {

	@Test
	public void initTakesItsSettingsFromTheShippedConfig() {
		SdkRoot.init();

		assertEquals("10001", SdkConfig.getGameId());
		assertEquals("http://127.0.0.1:18080/billing/verify", SdkConfig.BILLING_VERIFY_URL);
		assertEquals(1000, SdkConfig.BILLING_OP_LOGIN);
		assertEquals(2009, SdkConfig.BILLING_OP_FINISH);
		assertNotNull(SdkRoot.getLoginProcessor(SdkConfig.CHANNELID_CYOU));
	}

	@Test
	public void initStartsTheChargeFillUpDaemon() {
		SdkRoot.init();

		// The cast requires Platform's scheduler to be a ScheduledThreadPoolExecutor. getTaskCount
		// counts every task ever scheduled, so a task the daemon has already run still counts.
		assertTrue(((ScheduledThreadPoolExecutor) Platform.getScheduler()).getTaskCount() > 0);
	}
}
