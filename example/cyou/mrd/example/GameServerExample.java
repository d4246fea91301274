/*
 * Hosts the SDK in a console loop. main sets things up in a fixed order: SdkRoot.init, then
 * LogSdk.startup, then a PrintingPayListener for each channel in PAY_CHANNELS. Only after that
 * does it read requests. Each line is split into at most three parts and sent to one of four
 * helpers. Each helper gets a processor from SdkRoot, gives it the request JSON and a listener
 * where needed, then starts it. Results come back through listener callbacks, which print them.
 * Pay results come back only through the listener registered by class at startup.
 */
package cyou.mrd.example;

import cyou.mrd.sdk.SdkRoot;
import cyou.mrd.sdk.log.LogSdk;
import cyou.mrd.sdk.login.ILoginProcess;
import cyou.mrd.sdk.pay.DefaultPayListener;
import cyou.mrd.sdk.pay.IPayProcess;
import cyou.mrd.sdk.product.AppStoreProduct;
import cyou.mrd.sdk.product.IProductProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Does the part of the game server that hosts the SDK: initializes it, registers a pay listener
 * for every channel PaySdk knows, then hands each request read from standard input, one a line,
 * to the SDK and prints what comes back:
 * login &lt;channelId&gt; &lt;json&gt;, products &lt;channelId&gt;, pay &lt;channelId&gt; &lt;json&gt;,
 * log &lt;type&gt; &lt;json&gt;. It runs until standard input ends.
 */
public class GameServerExample {

	/**
	 * Each id gets PrintingPayListener before the first request is read. A channel missing from
	 * this array gets no listener from this class.
	 */
	private static final int[] PAY_CHANNELS = { 1001, 3001, 2001, 2002, 3002, 3003, 3004, 3005, 3006, 3007,
			3008, 3010, 3011, 3012, 3013, 3014 };

	/** The game's pay listener: the default one, which also prints what it receives. */
	public static class PrintingPayListener extends DefaultPayListener {
		@Override
		public void onPayResult(int ret, String uuid, String billingJsonData) {
			// The default handling runs first; printing is only added on top of it.
			super.onPayResult(ret, uuid, billingJsonData);
			System.out.println("pay result: " + ret + " uuid " + uuid + " data " + billingJsonData);
		}

		@Override
		public void onAddMoneyEvent(int goodsId, int playerId, int imoney, String price) {
			super.onAddMoneyEvent(goodsId, playerId, imoney, price);
			System.out.println("add money: goodsId " + goodsId + " playerId " + playerId + " imoney " + imoney
					+ " price " + price);
		}
	}

	public static void main(String[] args) throws Exception {
		SdkRoot.init();
		LogSdk.startup();
		for (int channelId : PAY_CHANNELS) {
			SdkRoot.setPayListener(channelId, PrintingPayListener.class);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			// The limit of 3 keeps JSON that contains spaces whole in request[2]. For example,
			// "log login {\"uid\": \"1\"}" splits into "log", "login" and "{\"uid\": \"1\"}". A
			// blank line trims to "" and lands in the empty case. Any text after a products
			// channel id is ignored.
			String[] request = line.trim().split("\\s+", 3);
			try {
				switch (request[0]) {
				case "login":
					login(Integer.parseInt(request[1]), request[2]);
					break;
				case "products":
					products(Integer.parseInt(request[1]));
					break;
				case "pay":
					pay(Integer.parseInt(request[1]), request[2]);
					break;
				case "log":
					log(request[1], request[2]);
					break;
				case "":
					break;
				default:
					System.out.println("unknown request: " + line);
				}
			} catch (RuntimeException e) {
				System.out.println("bad request: " + line + " (" + e + ")");
			}
		}
	}

	private static void login(int channelId, String json) {
		ILoginProcess process = SdkRoot.getLoginProcessor(channelId);
		// A channel with no login process is reported and skipped, not dereferenced.
		if (process == null) {
			System.out.println("login: channel " + channelId + " has no login process");
			return;
		}
		process.setRequestData(json);
		// The listener must be set before doLogin so the result has somewhere to go.
		process.setLoginListener((ret, uid, data) -> System.out.println(
				"login result: code " + ret + " uid " + uid + " data " + data));
		process.doLogin();
	}

	private static void products(int channelId) {
		IProductProcess process = SdkRoot.getProductProcessor();
		process.setProductListener((code, products) -> {
			System.out.println("products: code " + code);
			if (products != null) {
				for (AppStoreProduct product : products.values()) {
					System.out.println("  " + product);
				}
			}
		});
		// The channel id is used only here; the product processor itself is not tied to a channel.
		process.requestProductList(channelId);
	}

	private static void pay(int channelId, String json) {
		IPayProcess process = SdkRoot.getPayProcessor(channelId);
		if (process == null) {
			System.out.println("pay: channel " + channelId + " has no pay process");
			return;
		}
		process.setRequestData(json);
		// No listener is set here; the outcome reaches the PrintingPayListener registered for this
		// channel in main.
		process.verifyCharge();
	}

	private static void log(String type, String json) {
		JSONObject fields = JSONObject.fromObject(json);
		Map<String, String> map = new HashMap<String, String>();
		// getString turns every value into text, so {"uid":"1001-abc","level":5} gives level "5".
		for (Object key : fields.keySet()) {
			map.put((String) key, fields.getString((String) key));
		}
		LogSdk.getLogger().addLog(type, map);
		System.out.println("log: " + type + " queued");
	}
}
