package cyou.mrd.sdk.pay.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import billing.BillingServer;
import cyou.mrd.Platform;
import cyou.mrd.sdk.SdkRoot;
import cyou.mrd.sdk.charge.Charge;
import cyou.mrd.sdk.pay.DefaultPayListener;
import cyou.mrd.sdk.pay.IPayProcess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChargeFillUPWorkerTest {

	private static BillingServer billing;

	@BeforeClass
	public static void startBilling() throws Exception {
		SdkRoot.init();
		// only this test's own runs of the worker touch the charges
		Platform.getScheduler().shutdown();
		Platform.getScheduler().awaitTermination(30, TimeUnit.SECONDS);
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("sdk.db.url", "jdbc:mariadb://localhost:3306/sdk"),
				System.getProperty("sdk.db.user", "sdk"), System.getProperty("sdk.db.password", "sdk"));
				Statement statement = connection.createStatement()) {
			// Leftover rows from other classes are deleted so the worker's passes see only the
			// charges made here.
			statement.executeUpdate("delete from Charge");
		}
		billing = BillingServer.start();
		SdkRoot.setPayListener(1001, DefaultPayListener.class);
	}

	@AfterClass
	public static void stopBilling() {
		billing.stop();
	}

	/** Pays an order that billing leaves unpaid, so it waits for fill-up. */
	private static Charge pendingCharge(String orderId) {
		IPayProcess process = SdkRoot.getPayProcessor(1001);
		// Every charge shares uuid d7; they are told apart only by orderId, which is stored in
		// tid.
		process.setRequestData("{\"uuid\":\"d7\",\"accountId\":\"7\",\"accountName\":\"u7\",\"orderId\":\"" + orderId
				+ "\",\"goodsRegisterId\":\"gems60\",\"productId\":\"gems60\",\"goodsPrice\":6,\"goodsId\":1,\"playerId\":7}");
		process.verifyCharge();
		return charge(orderId);
	}

	private static Charge charge(String orderId) {
		return Platform.getEntityManager().<Charge>limitQuery("from Charge where tid = ?", 0, 1, orderId).get(0);
	}

	/** Dates the charge back an hour, past every wait of the worker. */
	private static void age(Charge charge) {
		// 3600 * 1000 ms is one hour.
		charge.setLastUpdateTime(new Date(System.currentTimeMillis() - 3600 * 1000));
		// updateSync writes every field, so changes set on the charge before age are stored along
		// with the date.
		Platform.getEntityManager().updateSync(charge);
	}

	@Test
	public void pendingChargeIsReverifiedThenCreditedAndFinishedOncePaid() {
		Charge charge = pendingCharge("fillup-1");
		age(charge);

		// The order is still unpaid, so the first pass only counts a resend and refreshes
		// lastUpdateTime. The check requires that time to be within the last minute.
		new ChargeFillUPWorker().run();
		charge = charge("fillup-1");
		assertEquals(1, charge.getResendTimes());
		assertEquals(0, charge.getAddedImoneyState());
		assertTrue(System.currentTimeMillis() - charge.getLastUpdateTime().getTime() < 60 * 1000);

		// The charge is aged again after billing is set to paid, since the first pass just
		// refreshed its update time. The second pass then credits the 60 units of gems60, finishes
		// the order and records the daemon call way.
		BillingServer.setVerifyResult("fillup-1", 0);
		age(charge);
		new ChargeFillUPWorker().run();
		charge = charge("fillup-1");
		assertEquals(1, charge.getAddedImoneyState());
		assertEquals(60, charge.getImoney());
		assertEquals(1, charge.getFinishOrderState());
		assertEquals(ChargeFillUPWorker.CALL_WAY_DAEMON, charge.getCallWay());
	}

	@Test
	public void givesUpAfterTwentyResendsFinishesCreditedOrdersAndLeavesRefusedOnesAlone() {
		Charge exhausted = pendingCharge("fillup-exhausted");
		// A charge at 20 resends is given up, with addedImoneyState -1. A credited charge with
		// billingresult 0 is only finished. A refused one, billingresult -1, keeps resendTimes 0
		// and its update time.
		exhausted.setResendTimes(20);
		age(exhausted);
		Charge credited = pendingCharge("fillup-credited");
		credited.setAddedImoneyState(1);
		credited.setBillingresult(0);
		age(credited);
		Charge refused = pendingCharge("fillup-refused");
		refused.setBillingresult(-1);
		age(refused);
		// The stored time is read back after aging, so the comparison uses what the row holds.
		Date refusedUpdate = charge("fillup-refused").getLastUpdateTime();

		new ChargeFillUPWorker().run();

		assertEquals(-1, charge("fillup-exhausted").getAddedImoneyState());
		assertEquals(1, charge("fillup-credited").getFinishOrderState());
		assertEquals(0, charge("fillup-refused").getResendTimes());
		assertEquals(refusedUpdate, charge("fillup-refused").getLastUpdateTime());
	}
}
