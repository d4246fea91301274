package billing;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.util.SignUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the billing service the SDK posts to over HTTP. It listens on the host and port of
 * billing.billing_url and billing.billing_verify_url in sdk.config.xml, checks each request's sign
 * with the game's key pair, and answers {"tag", "opcode", "state", "data"}:
 * login: every well-formed, well-signed request is accepted, with a userid computed from the
 * request's account or token field; product list: the products in stubs/billing-products.json;
 * verify: -2 (unpaid) for every order, unless setVerifyResult has set that order's answer;
 * finish: 0. Any other op, or a wrong sign, gets a state other than "200".
 */
public class BillingServer {

	/** Channels whose login process takes status 1 as success; the others take 0. */
	private static final Set<String> STATUS_ONE_CHANNELS = new LinkedHashSet<String>(
			Arrays.asList("3002", "3005", "3006", "3008", "3009", "3014"));

	/** The request fields, in order, that name a player on some channel. */
	private static final List<String> ACCOUNT_FIELDS = Arrays.asList("username", "account", "uid", "uin",
			"sid", "sessionid", "sessionId", "session", "sessionKey", "access_token", "token_key", "code");

	private static final ConcurrentHashMap<String, Integer> verifyResults = new ConcurrentHashMap<String, Integer>();

	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** Sets the verify answer for one order, 0 for paid; only a test's own call does this. */
	public static void setVerifyResult(String orderId, int result) {
		verifyResults.put(orderId, result);
	}

	public static BillingServer start() throws Exception {
		SdkConfig.init();
		BillingServer billing = new BillingServer();
		Set<String> bound = new LinkedHashSet<String>();
		for (String address : Arrays.asList(SdkConfig.getBillingUrl(), SdkConfig.BILLING_VERIFY_URL)) {
			URL url = new URL(address);
			if (bound.add(url.getHost() + ":" + url.getPort())) {
				HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
				server.createContext("/", billing::handle);
				server.start();
				billing.servers.add(server);
			}
		}
		return billing;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("billing stand-in listening on " + SdkConfig.getBillingUrl() + " and "
				+ SdkConfig.BILLING_VERIFY_URL);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Headers headers = exchange.getRequestHeaders();
		String opcode = headers.getFirst("opcode");
		String appkey = headers.getFirst("appkey");
		String tag = headers.getFirst("tag");
		String channelId = headers.getFirst("channelId");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String data = body.startsWith("data=") ? body.substring("data=".length()) : body;

		JSONObject answer = new JSONObject();
		answer.put("tag", tag);
		answer.put("opcode", opcode);
		answer.put("state", "200");
		try {
			String sign = SignUtil.createSign(opcode + data + appkey + SdkConfig.getGameAppSecret() + tag + channelId);
			if (!SdkConfig.getGameAppKey().equals(appkey) || !sign.equals(headers.getFirst("sign"))) {
				answer.put("state", "403");
				answer.put("data", "sign error");
			} else if (String.valueOf(SdkConfig.BILLING_OP_LOGIN).equals(opcode)) {
				JSONObject login = new JSONObject();
				login.put("status", STATUS_ONE_CHANNELS.contains(channelId) ? 1 : 0);
				login.put("userid", userId(JSONObject.fromObject(data)));
				answer.put("data", login);
			} else if (String.valueOf(SdkConfig.BILLING_OP_PRODUCELIST).equals(opcode)) {
				answer.put("data", JSONArray.fromObject(
						new String(Files.readAllBytes(Paths.get("stubs/billing-products.json")), StandardCharsets.UTF_8)));
			} else if (String.valueOf(SdkConfig.BILLING_OP_VERIFY).equals(opcode)) {
				String receipt = JSONObject.fromObject(data).getString("receipt");
				String orderId = JSONObject.fromObject(
						new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8)).getString("orderId");
				answer.put("data", verifyResults.getOrDefault(orderId, -2));
			} else if (String.valueOf(SdkConfig.BILLING_OP_FINISH).equals(opcode)) {
				answer.put("data", 0);
			} else {
				answer.put("state", "404");
				answer.put("data", "unknown opcode");
			}
		} catch (Exception e) {
			answer.put("state", "400");
			answer.put("data", String.valueOf(e.getMessage()));
		}
		byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** A stable id for the player that the request names by its account or token field. */
	private static String userId(JSONObject request) throws Exception {
		for (String field : ACCOUNT_FIELDS) {
			if (request.containsKey(field)) {
				return SignUtil.createSign(field + "=" + request.getString(field));
			}
		}
		throw new IllegalArgumentException("no account or token field");
	}
}
