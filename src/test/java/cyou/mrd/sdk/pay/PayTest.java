package cyou.mrd.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import billing.BillingServer;
import cyou.mrd.Platform;
import cyou.mrd.sdk.SdkRoot;
import cyou.mrd.sdk.charge.Charge;
import cyou.mrd.sdk.product.AppStoreProduct;
import cyou.mrd.sdk.product.DefaultProductListener;
import cyou.mrd.sdk.product.IProductProcess;
import cyou.mrd.sdk.product.ProductResultStatus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PayTest {

	/** The game's listener: keeps the last result and counts the add-money events. */
	public static class RecordingPayListener extends DefaultPayListener {
		/**
		 * The SDK is handed the class, not an instance, so results are kept in static fields that
		 * any instance it creates writes to. They are volatile so the test thread sees the writes.
		 */
		static volatile int lastResult;
		static volatile int addMoneyEvents;

		@Override
		public void onPayResult(int ret, String uuid, String billingJsonData) {
			lastResult = ret;
		}

		@Override
		public void onAddMoneyEvent(int goodsId, int playerId, int imoney, String price) {
			addMoneyEvents++;
		}
	}

	private static BillingServer billing;

	@BeforeClass
	public static void startBilling() throws Exception {
		SdkRoot.init();
		// the fill-up daemon would verify this test's orders beside it
		Platform.getScheduler().shutdown();
		// Waits up to 30 seconds for a pass that is already running to end before billing starts.
		Platform.getScheduler().awaitTermination(30, TimeUnit.SECONDS);
		billing = BillingServer.start();
		// 3010 is registered here but used only for the product-list-error case below.
		SdkRoot.setPayListener(1001, RecordingPayListener.class);
		SdkRoot.setPayListener(3010, RecordingPayListener.class);
		SdkRoot.setPayListener(3003, RecordingPayListener.class);
		SdkRoot.setPayListener(3012, RecordingPayListener.class);
		SdkRoot.setPayListener(3013, RecordingPayListener.class);
	}

	@AfterClass
	public static void stopBilling() {
		billing.stop();
	}

	private static ConcurrentHashMap<Integer, AppStoreProduct> products(int channelId) {
		DefaultProductListener listener = new DefaultProductListener();
		IProductProcess process = SdkRoot.getProductProcessor();
		process.setProductListener(listener);
		process.requestProductList(channelId);
		return listener.getProductMap();
	}

	/**
	 * uuid and orderId carry the same value. goodsId is 1 and productId is gems60, the product
	 * with 60 units.
	 */
	private static String payRequest(String orderId) {
		return "{\"uuid\":\"" + orderId + "\",\"accountId\":\"7\",\"accountName\":\"u7\",\"orderId\":\"" + orderId
				+ "\",\"goodsRegisterId\":\"gems60\",\"productId\":\"gems60\",\"goodsPrice\":6,\"goodsId\":1,\"playerId\":7}";
	}

	private static int pay(int channelId, String request) {
		IPayProcess process = SdkRoot.getPayProcessor(channelId);
		process.setRequestData(request);
		process.verifyCharge();
		return RecordingPayListener.lastResult;
	}

	private static List<Charge> charges(String orderId) {
		// The order id is stored in the tid column.
		return Platform.getEntityManager().limitQuery("from Charge where tid = ?", 0, 10, orderId);
	}

	private static String newOrderId() {
		return "order-" + UUID.randomUUID();
	}

	@Test
	public void productListComesFromTheStandInsDataFile() {
		ConcurrentHashMap<Integer, AppStoreProduct> products = products(1001);

		// The stub product file holds three products; key 1 maps to gems60 with 60 units. The same
		// map must be in the cache under "10001-1001".
		assertEquals(3, products.size());
		assertEquals("gems60", products.get(1).getProductId());
		assertEquals(60, products.get(1).getGoodsNumber());
		assertEquals(products, BasePayProcess.getGameIdChannelId2Products().get("10001-1001"));
	}

	@Test
	public void aListNotYetFetchedForItsChannelIsFetchedWhateverAnotherChannelFetched() {
		// A one-item map is planted for 3004 and a different channel is fetched. The assertion
		// then requires 3004 to yield the three stub products, not the planted one.
		ConcurrentHashMap<Integer, AppStoreProduct> stale = new ConcurrentHashMap<Integer, AppStoreProduct>();
		stale.put(9, new AppStoreProduct(9, "gone", "", 1, "1", "gone", ""));
		BasePayProcess.getGameIdChannelId2Products().put("10001-3004", stale);
		products(3005);

		assertEquals(3, products(3004).size());
	}

	@Test
	public void unpaidOrderWaitsForFillUpAndIsCreditedOnceWhenPaid() {
		String orderId = newOrderId();
		assertEquals(PayResultStatus.SDK_PAY_NEEDFILLUP, pay(1001, payRequest(orderId)));
		Charge charge = charges(orderId).get(0);
		assertEquals(-2, charge.getBillingresult());
		assertEquals(0, charge.getAddedImoneyState());

		// Once billing says paid, two more pays must both succeed but leave one row and exactly
		// one add-money event.
		BillingServer.setVerifyResult(orderId, 0);
		int events = RecordingPayListener.addMoneyEvents;
		assertEquals(PayResultStatus.SDK_PAY_SUCCESS, pay(1001, payRequest(orderId)));
		assertEquals(PayResultStatus.SDK_PAY_SUCCESS, pay(1001, payRequest(orderId)));

		List<Charge> charges = charges(orderId);
		assertEquals(1, charges.size());
		assertEquals(1, charges.get(0).getAddedImoneyState());
		assertEquals(60, charges.get(0).getImoney());
		assertEquals(1, charges.get(0).getFinishOrderState());
		assertEquals(events + 1, RecordingPayListener.addMoneyEvents);
	}

	@Test
	public void eachChannelsOrderIsStoredUnderItsOwnId() {
		for (int channelId : new int[] { 3003, 3012, 3013 }) {
			String orderId = newOrderId();
			pay(channelId, payRequest(orderId));

			assertEquals(channelId, charges(orderId).get(0).getChannel());
		}
	}

	@Test
	public void orderIsStoredAndCreditedWithTheGoodsIdOfItsProduct() {
		String orderId = newOrderId();
		// Only productId is changed, to gems300, while the request's goodsId stays 1. Stored
		// goodsId 2 and imoney 300 show that both come from the product list entry, not from the
		// request.
		String request = payRequest(orderId).replace("\"productId\":\"gems60\"", "\"productId\":\"gems300\"");
		pay(1001, request);
		assertEquals(2, charges(orderId).get(0).getGoodsId());

		BillingServer.setVerifyResult(orderId, 0);
		assertEquals(PayResultStatus.SDK_PAY_SUCCESS, pay(1001, request));
		assertEquals(300, charges(orderId).get(0).getImoney());
	}

	@Test
	public void refusedAndRepeatedOrdersAreClosedAsVerifySays() {
		String refused = newOrderId();
		// Verify result -1 closes the order as FAIL. Result -3 gives REPEAT, with addedImoneyState
		// -1 and the order marked finished.
		BillingServer.setVerifyResult(refused, -1);
		assertEquals(PayResultStatus.SDK_PAY_FAIL, pay(1001, payRequest(refused)));
		assertEquals(-1, charges(refused).get(0).getBillingresult());

		String repeated = newOrderId();
		BillingServer.setVerifyResult(repeated, -3);
		assertEquals(PayResultStatus.SDK_PAY_REPEAT, pay(1001, payRequest(repeated)));
		Charge charge = charges(repeated).get(0);
		assertEquals(-1, charge.getAddedImoneyState());
		assertEquals(1, charge.getFinishOrderState());
	}

	@Test
	public void missingFieldIsAParamErrorAndWritesNoRow() {
		String orderId = newOrderId();
		// This removes only the orderId field. The value is still in uuid, which is what the query
		// checks to prove no row was written.
		String request = payRequest(orderId).replace("\"orderId\":\"" + orderId + "\",", "");

		assertEquals(PayResultStatus.SDK_PAY_PARAM_ERROR, pay(1001, request));
		assertTrue(Platform.getEntityManager().limitQuery("from Charge where uuid = ?", 0, 1, orderId).isEmpty());
	}

	@Test
	public void withoutBillingAKnownProductListGivesAnHttpExceptionAndAnUnknownOneAProductListError()
			throws Exception {
		// The 1001 list is fetched while billing is up so it is cached. Then a 1001 pay fails at
		// verify, with HTTPEXCEPTION and billingresult -98. No test here fetches the list for
		// 3010, so its pay fails earlier with PRODUCTLIST_ERROR.
		products(1001);
		billing.stop();
		try {
			String orderId = newOrderId();
			assertEquals(PayResultStatus.SDK_PAYVERIFY_HTTPEXCEPTION, pay(1001, payRequest(orderId)));
			assertEquals(-98, charges(orderId).get(0).getBillingresult());

			assertEquals(PayResultStatus.SDK_PAY_PRODUCTLIST_ERROR, pay(3010, payRequest(newOrderId())));
		} finally {
			billing = BillingServer.start();
		}
	}
}
