/*
 * Runs a channel's in-app payment flow on the server. beforeVerifyCharge checks the client request
 * in mrequest, resolves goodsId from the product list and adds the Base64 receipt and the data
 * payload. requestCharge saves or reloads a Charge row by order id and calls verifyPayCharge,
 * which posts the signed data to the billing server, credits currency once through a per-player
 * lock and the listener, then calls requestFinishOrder. verifyPayCharge reads the data and receipt
 * fields that beforeVerifyCharge writes, so requests passed to requestCharge need them. Static
 * state shared by all subclasses holds the product cache, the channel registry and the per-player
 * locks.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.Platform;
import cyou.mrd.sdk.SdkRoot;
import cyou.mrd.sdk.charge.Charge;
import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.pay.daemon.ChargeFillUPWorker;
import cyou.mrd.sdk.product.AppStoreProduct;
import cyou.mrd.sdk.product.DefaultProductListener;
import cyou.mrd.sdk.product.IProductProcess;
import cyou.mrd.sdk.util.SignUtil;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the product-cache key, the channel id and name, and the tag derived from an
 * order id; the payment steps themselves live here.
 */
public abstract class BasePayProcess implements IPayProcess {

	protected static final Logger log = LoggerFactory.getLogger("PaySdk");

    /**
     * Request being prepared. beforeVerifyCharge edits this same object in place, so each field it
     * adds stays here even when it returns an error part way through.
     */
    protected JSONObject mrequest;
	/**
	 * Receives onAddMoneyEvent when a verified charge is credited. If it is unset, the resulting
	 * exception is caught and logged after the Charge row has already been saved as credited.
	 */
	protected IPayListener mlistener = null;
	
	/**
	 * Product cache shared by every subclass. The outer key is the subclass's getKey() and the
	 * inner key is goodsId, which verifyPayCharge uses to find the currency amount and price.
	 */
	protected static ConcurrentHashMap<String, ConcurrentHashMap<Integer, AppStoreProduct>> gameIdChannelId2Products = null;
	
	/**
	 * Registry of pay processes keyed by channel type, filled by setPayProcess and read by
	 * getPayProcess.
	 */
	protected static ConcurrentHashMap<Integer, IPayProcess> channelProcesses = new ConcurrentHashMap<Integer, IPayProcess>();
	static {
		gameIdChannelId2Products = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, AppStoreProduct>>();
	}
	
	/**
	 * 每个充值包含的商品不同， 当前游戏id + 对应的渠道id--> 商品结构
	 */
	public static ConcurrentHashMap<String, ConcurrentHashMap<Integer, AppStoreProduct>> getGameIdChannelId2Products() {
		// Returns the live shared map, so callers see and make changes to the same cache.
		return gameIdChannelId2Products;
	}
	
	/**
	 * 商品列表的key
	 */
	protected abstract String getKey();

	/**
	 * Turns an order id into the tag sent as a request header and as part of the billing
	 * signature.
	 */
	protected abstract int getTag(String tid);
	
	/**
	 * 游戏注册到渠道的id
	 */
	protected abstract int getChannelID();
	
	/**
	 * 渠道名字
	 */
	protected abstract String getChannel();

	@Override
	public void setPayListener(IPayListener listener) {
		this.mlistener = listener;
	}
	
	/**
	 * 校验请求充值前的参数
	 * @return
	 */
	protected int beforeVerifyCharge() {
		// request and mrequest are the same object, so the puts below also change mrequest.
		JSONObject request = mrequest;
		
		// The five required string fields are checked in order (uuid, accountId, orderId,
		// goodsRegisterId, productId): first that the key exists, then that the value is not
		// empty. The first failure returns SDK_PAY_PARAM_ERROR.
		if(!request.containsKey("uuid")) {
			log.error("BasePayProcess: beforeVerifyCharge: uuid:{}  must input! ");
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		} 
		String uuid = request.getString("uuid");
		if(uuid == null || uuid.equals("")) {
			log.error("BasePayProcess: beforeVerifyCharge: uuid:{}", uuid);
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		}
		
		if(!request.containsKey("accountId")) {
			log.error("BasePayProcess: beforeVerifyCharge: accountId:{}  must input! ");
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		} 
		String accountId = request.getString("accountId");
		if(accountId == null || accountId.equals("")) {
			log.error("BasePayProcess: beforeVerifyCharge: uuid:{},accountId:{}", uuid, accountId);
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		}
		
		if(!request.containsKey("orderId")) {
			log.error("BasePayProcess: beforeVerifyCharge: orderId:{}  must input! ");
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		} 
		String orderId = request.getString("orderId");
		if(orderId == null || orderId.equals("")) {
			log.error("BasePayProcess: beforeVerifyCharge: uuid:{},orderId:{}", uuid, orderId);
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		}
		
		if(!request.containsKey("goodsRegisterId")) {
			log.error("BasePayProcess: beforeVerifyCharge: goodsRegisterId:{}  must input! ");
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		} 
		String goodsRegisterId = request.getString("goodsRegisterId");
		if(goodsRegisterId == null || goodsRegisterId.equals("")) {
			log.error("BasePayProcess: beforeVerifyCharge: uuid:{},goodsRegisterId:{}", uuid, goodsRegisterId);
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		}
		
		if(!request.containsKey("productId")) {
			log.error("BasePayProcess: beforeVerifyCharge: productId:{}  must input! ");
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		} 
		String productId = request.getString("productId");
		if(productId == null || productId.equals("")) {
			log.error("BasePayProcess: beforeVerifyCharge::uuid:{},orderId:{},productId:{}", uuid, orderId, productId);
			return PayResultStatus.SDK_PAY_PARAM_ERROR;
		}
		
		int channelId = this.getChannelID();
		// Unlike the string fields above, goodsPrice and goodsId are read without a presence
		// check.
		int goodsPrice = request.getInt("goodsPrice");
		int goodsId = request.getInt("goodsId");
		
		String key = getKey();
		String gameid = SdkConfig.getGameId();
		// gameId and channelId are written before the product checks, so they remain in the
		// request even if a later step fails.
		request.put("gameId", SdkConfig.getGameId());
		request.put("channelId", channelId);
		
		log.info("BasePayProcess: beforeVerifyCharge: key:{},uuid:{},gameid:{},orderId:{},\n "
				+ "channelId:{},productId:{},goodsPrice:{},goodsId:{}",
				key, uuid, gameid, orderId, channelId, productId, goodsPrice, goodsId);
		
		/**
		 * 校验收到的productId是否在商品列表中，
		 * 如果存在，用列表中对应的goodsId作为最终的goodsId
		 */
		log.info("BasePayProcess beforeVerifyCharge: begin to check the good is in the productlist or not...");
		// If the cache has no entry or an empty entry for this key, the product processor is asked
		// for the channel's list. The map collected by a new DefaultProductListener is then used
		// for this call.
		ConcurrentHashMap<Integer, AppStoreProduct> map = getGameIdChannelId2Products().get(key);
		if (null == map || 0 == map.size()) {
			DefaultProductListener listener = new DefaultProductListener();
			IProductProcess product = SdkRoot.getProductProcessor();
			product.setProductListener(listener);
			product.requestProductList(channelId);
			map = listener.getProductMap();
		}
		
		// If the product map is still null or empty after the fallback, the request is rejected
		// with SDK_PAY_PRODUCTLIST_ERROR.
		if(null != map) {
			if(0 == map.size()) {
				log.error("beforeVerifyCharge  get Procduct Error");
				return PayResultStatus.SDK_PAY_PRODUCTLIST_ERROR;
			}
		}else {
			return PayResultStatus.SDK_PAY_PRODUCTLIST_ERROR;
		}
		
		// productId is matched case-insensitively, and the first match replaces the client's
		// goodsId. For example, client goodsId 5 with productId "p1" matching a product whose
		// goodsId is 12 leaves goodsId 12 in both the local variable and the request. If nothing
		// matches, the client value is kept.
		for(AppStoreProduct product : map.values()) { 
			if(product.getProductId().equalsIgnoreCase(productId)) {//if productId exites, auto set goodsId
				int oldGoodsId = goodsId;
				goodsId = product.getGoodsId();
				request.put("goodsId", goodsId);
				log.info("BasePayProcess beforeVerifyCharge: goodsId is error! productId:{},oldGoodsId:{},goodsId:{} auto set goodsId = {} ",
						productId, oldGoodsId, goodsId, goodsId);
				break;
			}
		}
		
		/**
		 * receipt 由 orderId、goodsPrice、goodsRegisterId 组成，Base64 编码后
		 * 与 goodsId 等一起放入 data，发往计费服务器验证
		 */
		String receipt = "{\"orderId\":" + JSONUtils.quote(orderId)
				+ ",\"goodsPrice\":" + JSONUtils.quote(String.valueOf(goodsPrice))
				+ ",\"goodsRegisterId\":" + JSONUtils.quote(productId) + "}";
		// The receipt above sends goodsPrice as a quoted string and puts the productId value under
		// the goodsRegisterId key. It is logged before and after Base64 encoding.
		log.info("before encode receipt:" + receipt + ", uuid = " + uuid);
		receipt = Base64.encode(receipt);
		log.info("after encodereceipt:" + receipt + ", uuid = " + uuid);
		
		// The encoded receipt is stored both as its own field and inside data. verifyPayCharge
		// reads both.
		request.put("receipt", receipt);
		
		// Each value is escaped with JSONUtils.quote and numbers are sent as quoted strings.
		// roleId repeats accountId, and group and version values come from SdkConfig.
		String data = "{\"accountId\":" + JSONUtils.quote(accountId)
				+ ",\"goodsId\":" + JSONUtils.quote(String.valueOf(goodsId))
				+ ",\"goodsRegisterId\":" + JSONUtils.quote(goodsRegisterId)
				+ ",\"version\":" + JSONUtils.quote(String.valueOf(SdkConfig.getVersion()))
				+ ",\"receipt\":" + JSONUtils.quote(receipt)
				+ ",\"groupName\":" + JSONUtils.quote(String.valueOf(SdkConfig.getAreaName()))
				+ ",\"groupId\":" + JSONUtils.quote(String.valueOf(SdkConfig.getAreaId()))
				+ ",\"roleId\":" + JSONUtils.quote(accountId)
				+ ",\"roleName\":" + JSONUtils.quote(request.getString("accountName")) + "}";
		log.info("data:" + data);
		
		// data becomes the POST body in verifyPayCharge and is also part of its signature string.
		request.put("data", data);
		mrequest = request;
		log.info("DKPayProcess after setRequestData:{}", mrequest);
		
		// Success here only means the request is prepared; billing verification happens in
		// requestCharge.
		return PayResultStatus.SDK_PAY_SUCCESS;
	}
	
	/*
	 * 验证客户端支付是否合法
	 */
	@Override
	public int requestCharge(JSONObject chargeRequestParam) {
		// The orderId from the client is the tid used to find the Charge row.
		String tid = chargeRequestParam.getString("orderId");//系统订单tid
		String uuid = chargeRequestParam.getString("uuid");// 设备id
		int goodsId = chargeRequestParam.getInt("goodsId");//商品id
		String productId = chargeRequestParam.getString("productId");//苹果校验产品id
		String receipt = chargeRequestParam.getString("receipt");//客户端支付返回数据加密数据
		String accountId = chargeRequestParam.getString("accountId");
		// Defaults to "Client". A caller can pass its own callWay, and only
		// ChargeFillUPWorker.CALL_WAY_DAEMON advances the resend counter in verifyPayCharge.
		String callWay = "Client";
		if (chargeRequestParam.containsKey("callWay")) {
			callWay = chargeRequestParam.getString("callWay");
		}
		int playerId = chargeRequestParam.getInt("playerId");
		int result = 0;
		
		// At most one Charge row is fetched for this tid. Finding one means this order has been
		// seen before.
		List<Charge> chargelist = Platform.getEntityManager().limitQuery("from Charge where tid = ?" , 0, 1, tid);
		
		//如果查询到订单
		if (chargelist != null && chargelist.size() != 0) {
			Charge charge = chargelist.get(0);
			tid = charge.getTid();
			boolean isRightNow = false;
			// A row that is already credited returns success without calling the billing server
			// again. Any other existing row is verified again.
			if (charge.isAddedImoney()) {
				result = PayResultStatus.SDK_PAY_SUCCESS;
				log.info("[requestCharge] fillup is ok. send to client; request! tid:{},player:{}, goodsId:{} "
						, tid, playerId, goodsId);
			} else {
				isRightNow = true;
			}
			if (isRightNow) {
				result = verifyPayCharge(chargeRequestParam, callWay, charge);
				// 充值结果更新
				charge = Platform.getEntityManager().find(Charge.class, charge.getId());
				if (charge.getBillingresult() != PayResultStatus.SDK_PAY_SUCCESS) {
					charge.setBillingresult(result);
				}
				charge.setLastUpdateTime(new Date());
				Platform.getEntityManager().updateSync(charge);
			}
	    } else {
	    	//订单不存在说明是首次请求这个trade
	    	log.info("[requestCharge]:!!! first request! tid:{},uuid:{}, goodsId:{} "
					, tid, uuid, goodsId);
	    	
	    	Charge charge = new Charge();
			// accountId must be numeric here. A NumberFormatException is not caught in this
			// method.
			charge.setAccountId(Integer.parseInt(accountId));
			charge.setUuid(uuid);
			charge.setChannel(getChannelID());
			charge.setCreateTime(new Date());
			charge.setGoodsId(goodsId);
			charge.setLastUpdateTime(new Date());
			charge.setPlayerId(playerId);
			charge.setProductid(productId);
			charge.setReceipt(receipt);
			charge.setTid(tid);
			charge.setAccountName(chargeRequestParam.getString("accountName"));
			charge.setGoodPrice(chargeRequestParam.getInt("goodsPrice"));
			// New rows start at SDK_PAY_INITIAL and are saved before verification, so a later call
			// with the same tid takes the existing-row path.
			charge.setBillingresult(PayResultStatus.SDK_PAY_INITIAL);//默认值
			Platform.getEntityManager().createSync(charge);
	    	
	    	result = verifyPayCharge(chargeRequestParam, callWay, charge);
	    }
		
		return result;
	}
	
	/**
	 * Holds one monitor object per playerId, created on first use. The Trove map is not
	 * thread-safe itself, so it is only read or written inside synchronized (chargeLockMap).
	 */
	private static final TIntObjectMap<Object> chargeLockMap = new TIntObjectHashMap<Object>();
	
	/**
	 * Returns the integer in the billing response's "data" field, or SDK_PAYVERIFY_HTTPEXCEPTION
	 * if the call or parsing throws. The finally block credits currency on success and updates the
	 * Charge row on failure codes.
	 */
	private int verifyPayCharge(JSONObject chargeRequestParam, String callWay, Charge charge) {
		String data = chargeRequestParam.getString("data");
		String tid = chargeRequestParam.getString("orderId");
		String receipt = chargeRequestParam.getString("receipt");
		String accountId = chargeRequestParam.getString("accountId");
		int result = PayResultStatus.SDK_PAY_FAIL;
		int goodsId= chargeRequestParam.getInt("goodsId");
		// pay and imoney keep "0.0" and 0 unless the goods are found in the product cache.
		String pay = "0.0";
		int imoney = 0;
		
		log.info("requestCharge: send billing data = {}", data);
		
		int tag = getTag(charge.getTid());
		int opcode = SdkConfig.BILLING_OP_VERIFY;
		int channelId = getChannelID();
		String key = getKey();

		int playerId = chargeRequestParam.getInt("playerId");
		Object lock;
		// The lock is chosen before the HTTP call, but it is only held while the credit is checked
		// and saved.
		synchronized (chargeLockMap) {
			lock = chargeLockMap.get(playerId);
			if(lock == null) {
				lock = new Object();
				chargeLockMap.put(playerId, lock);
			}
		}
		
		String appkey = SdkConfig.getGameAppKey();
		String appsecret = SdkConfig.getGameAppSecret();
		try {
			// The signature input is opcode, data, appkey, appsecret, tag and channelId joined in
			// that order. Every part except appsecret is also sent, as a header or in the body.
			String sign = String.valueOf(opcode) + data + appkey + appsecret
					+ String.valueOf(tag) + String.valueOf(channelId);
			sign = SignUtil.createSign(sign);

			URL httpUrlConUrl = new URL(SdkConfig.getBillingUrl());
			HttpURLConnection HttpURLConn = (HttpURLConnection) httpUrlConUrl
					.openConnection();
			HttpURLConn.setRequestProperty("opcode", String.valueOf(opcode));
			HttpURLConn.setRequestProperty("appkey", appkey);
			HttpURLConn.setRequestProperty("sign", sign);
			HttpURLConn.setRequestProperty("tag", String.valueOf(tag));
			HttpURLConn.setRequestProperty("channelId",
					String.valueOf(channelId));
			HttpURLConn.setConnectTimeout(SdkConfig.HTTP_CONNECT_TIME);
			HttpURLConn.setReadTimeout(SdkConfig.HTTP_READ_TIME);
			HttpURLConn.setRequestMethod("POST");
			HttpURLConn.setDoInput(true);
			HttpURLConn.setDoOutput(true);

			// The body is "data=" followed by the raw JSON, written as UTF-8 and not URL-encoded.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(HttpURLConn.getOutputStream(), "UTF-8"));
			pw.print("data=" + data);
			pw.flush();
			pw.close();
			StringBuffer sb = new StringBuffer();

			// 获取响应状态
			InputStream inputStream = HttpURLConn.getInputStream();
			InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(isr);
			String temp;
			// Response lines are joined without separators before being parsed as JSON.
			while ((temp = bufferedreader.readLine()) != null) {
				sb.append(temp);
			}
			log.info("requestCharge:tid:{},billing return string:{}", tid, sb.toString() + "playerid = " + playerId + "accountid = " + accountId);
			JSONObject chargeJson = JSONObject.fromObject(sb.toString());
			// 重新获取result
			result = chargeJson.getInt("data");
		} catch (Exception e) {
			// Any failure to connect, read or parse lands here. The row gets the HTTP-exception
			// code unless it already holds success.
			e.printStackTrace();
			log.error("requestCharge error tid:{}", tid, e);
			result = PayResultStatus.SDK_PAYVERIFY_HTTPEXCEPTION;
			
			//充值结果更新
			charge = Platform.getEntityManager().find(Charge.class, charge.getId());
			if (charge.getBillingresult() != PayResultStatus.SDK_PAY_SUCCESS) {
			charge.setBillingresult(result);
			charge.setLastUpdateTime(new Date());
			Platform.getEntityManager().updateSync(charge);
			}
		} finally {
			// The finally block runs on both paths. A result equal to SDK_PAY_SUCCESS or to 1 is
			// treated as verified.
			if (result == PayResultStatus.SDK_PAY_SUCCESS || result == 1) {
			
				// This check uses the object already in memory. The locked reload below is the
				// check that decides whether to credit.
				if (charge.isAddedImoney()) {
					log.info("[charge] result == 1 && charge.isAddedImoney() = true", "playerid = " + playerId + "accountid = " + accountId + "tid:" + tid);
					return result;
				} else {
					int size = 0;
					// The credit amount and price come from the product cache entry for goodsId.
					// For example, goodsId 12 with goodsNumber 60 gives imoney 60. A missing key
					// or goods only logs and leaves imoney 0, so nothing is credited.
					if (gameIdChannelId2Products.containsKey(key)) {
						size = gameIdChannelId2Products.get(key).size();
						if (gameIdChannelId2Products.get(key).containsKey(goodsId)) {
							imoney = gameIdChannelId2Products.get(key).get(goodsId).getGoodsNumber();
							pay = gameIdChannelId2Products.get(key).get(goodsId).getGoodsPrice();
							log.info("[PAY][appstore] find goods. goodsId:{},goodsList size:{}", goodsId, size + "playerid = " + playerId + "accountid = " + accountId);
							log.info("[PAY][appstore] gameIdChannelId2Products.get(key): {}", gameIdChannelId2Products.get(key).toString() + "playerid = " + playerId + "accountid = " + accountId);
						} else {
							log.info("[PAY][appstore] not find goods. goodsId:{},goodsList size:{}", goodsId, size + "playerid = " + playerId + "accountid = " + accountId);
							log.info("[PAY][appstore] gameIdChannelId2Products.get(key): {}", gameIdChannelId2Products.get(key).toString() + "playerid = " + playerId + "accountid = " + accountId);
						}
					} else {
						log.info("[PAY][appstore] not find goodsList. key:{},gameIdChannelId size:{}", key, gameIdChannelId2Products.size() + "playerid = " + "playerid = " + playerId + "accountid = " + accountId);
						log.info("[PAY][appstore] gameIdChannelId2Products: {}", gameIdChannelId2Products.toString() + "playerid = " + playerId + "accountid = " + accountId);
					}
					if (imoney > 0) {
							synchronized (lock) {
								// The row is reloaded without cache while holding the player's
								// lock. If two verifications of one order overlap, the second sees
								// addedImoney already set and returns without crediting again.
								charge = Platform.getEntityManager().findNoCache(Charge.class, charge.getId());
								if (charge.isAddedImoney()) {
									log.info("[charge] player.chargeLock[------isAddedImoney = true-----]: tid[{}], playerId[{}]", tid, playerId);
									return result;
								}
								// The row is saved as credited before the listener runs. A failed
								// save returns SDK_PAY_FAIL without notifying the listener, and a
								// listener exception is only logged.
								charge.setAddedImoney(true);
								charge.setImoney(imoney);
								charge.setLastUpdateTime(new Date());
								charge.setCallWay(callWay);
								try {
									Platform.getEntityManager().updateSync(charge);
								} catch (Exception e) {
									log.error("AddMoney Error. Detail Info: playerId:{},orderId:{},accountid:{},channelId:{},goodsId:{},amount:{},price:{}", playerId,tid,accountId, channelId, goodsId,imoney,pay);
										return PayResultStatus.SDK_PAY_FAIL;
								}
								try {
									mlistener.onAddMoneyEvent(charge.getGoodsId(), playerId, imoney, pay);
								} catch(Exception e) {
									log.error("player add money fail...please check if money added or not!!!");
									log.error("Detail Info: playerId:{},orderId:{},accountid:{},channelId:{},goodsId:{},amount:{},price:{}", playerId,tid,accountId, channelId, goodsId,imoney,pay);
								}
							}
							log.info("[charge] update(charge): setAddedImoney=true{}, {}", imoney, "playerid = " + playerId + "accountid = " + accountId);

							// This is reached only after a credit made by this call. It always
							// passes "Client" as the call way, whatever callWay this call
							// received.
							requestFinishOrder(appkey, appsecret, tid, channelId, "Client");

						}
					}
				}
				// The failure branches below only update the stored row. The returned code is
				// unchanged.
				if (result != PayResultStatus.SDK_PAY_SUCCESS && result != 1) {
					log.info("[PAY][appstore]requestCharge faild: tid:{},receipt:{},result:{}", tid,receipt,result + " playerid = " + playerId + "accountid = " + accountId);
					// 记录错误信息，更新订单状态
					if (result == PayResultStatus.SDK_PAY_FAIL) {
						charge = Platform.getEntityManager().find(Charge.class, charge.getId());
						charge.setLastUpdateTime(new Date());
						charge.setBillingresult(result);
						Platform.getEntityManager().updateSync(charge);
					}
					// At 20 or more resends, addedImoneyState is set to -1. Below that, only
					// daemon calls add one; for example, a daemon call seeing 19 stores 20, and
					// the next daemon call sets the state to -1.
					if (result == PayResultStatus.SDK_PAY_NEEDFILLUP) {
						int resendTimes = 0;
						charge = Platform.getEntityManager().find(Charge.class, charge.getId());
						resendTimes = charge.getResendTimes();
						if (resendTimes >= 20) {
							charge.setAddedImoneyState(-1);
							charge.setResendTimes(resendTimes);
							log.info("[PAY][appstore]requestCharge faild: case[resendTimes > 20]! tid:{},result:{},receipt:{}", 
									tid,result,receipt + "playerid = " + playerId + "accountid = " + accountId);
						} else if (callWay.equals(ChargeFillUPWorker.CALL_WAY_DAEMON)) {
							resendTimes = resendTimes + 1;
							charge.setResendTimes(resendTimes);
						}
						charge.setLastUpdateTime(new Date());
						charge.setBillingresult(result);
						Platform.getEntityManager().updateSync(charge);
					}
					// A repeat result marks the order finished and sets addedImoneyState to -1
					// unless it is already 1.
					if (result == PayResultStatus.SDK_PAY_REPEAT) {
						charge = Platform.getEntityManager().find(Charge.class, charge.getId());
						if (charge.getAddedImoneyState() != 1)
							charge.setAddedImoneyState(-1);
						charge.setLastUpdateTime(new Date());
						charge.setFinishOrder(true);
						Platform.getEntityManager().updateSync(charge);
					}
				}
			}
		
		return result;
	}

	/**
	 * 请求finishOrder
	 * @param appkey
	 * @param appsecret
	 * @param tid
	 */
	public static void requestFinishOrder(String appkey, String appsecret, String tid, int channelId, String callWay) {
		// Posts a finish request for one tid. Result 0 or -3 sets finishOrder on the row, and any
		// other result only refreshes lastUpdateTime. Exceptions are logged and not rethrown.
		List<Charge> chargelist = null;
		
		String data = "{\"orders\":[{\"orderedId\":" + JSONUtils.quote(tid) + "}]}";
		int opcode = SdkConfig.BILLING_OP_FINISH;
		
		try {
			// The finish opcode value appears twice: as the opcode and again where verifyPayCharge
			// puts the tag, matching the tag header set below.
			String sign = String.valueOf(opcode) + data + appkey + appsecret
					+ SdkConfig.BILLING_OP_FINISH + channelId;
			sign = SignUtil.createSign(sign);

			// Uses the constant SdkConfig.BILLING_VERIFY_URL, not getBillingUrl() as
			// verifyPayCharge does.
			URL httpUrlConUrl = new URL(SdkConfig.BILLING_VERIFY_URL);
			HttpURLConnection HttpURLConn = (HttpURLConnection) httpUrlConUrl
					.openConnection();
			HttpURLConn.setRequestProperty("opcode", String.valueOf(opcode));
			HttpURLConn.setRequestProperty("appkey", appkey);
			HttpURLConn.setRequestProperty("sign", sign);
			HttpURLConn.setRequestProperty("tag", String.valueOf(SdkConfig.BILLING_OP_FINISH));
			HttpURLConn.setRequestProperty("channelId", String.valueOf(channelId));
			HttpURLConn.setConnectTimeout(SdkConfig.HTTP_CONNECT_TIME);
			HttpURLConn.setReadTimeout(SdkConfig.HTTP_READ_TIME);
			HttpURLConn.setRequestMethod("POST");
			HttpURLConn.setDoInput(true);
			HttpURLConn.setDoOutput(true);

			// This writer uses the platform default charset, unlike the UTF-8 writer in
			// verifyPayCharge.
			PrintWriter pw = new PrintWriter(HttpURLConn.getOutputStream());
			pw.print("data=" + data);
			pw.flush();
			pw.close();
			StringBuffer sb = new StringBuffer();

			// 获取响应状态
			InputStream inputStream = HttpURLConn.getInputStream();
			InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(isr);
			String temp;
			while ((temp = bufferedreader.readLine()) != null) {
				sb.append(temp);
			}
			log.info("requestFinishOrder:tid:{},return string:{}", tid, sb.toString());
			JSONObject chargeJson = JSONObject.fromObject(sb.toString());
			// 判断请求返回码
			int result = chargeJson.getInt("data");
			if (result == 0) {
				chargelist = Platform.getEntityManager().limitQuery("from Charge where tid = ?" , 0, 1, tid);
				//查询成功 立马更新订单状态
				if (chargelist != null && chargelist.size() != 0) {
					Charge charge = chargelist.get(0);
					charge.setFinishOrder(true);
					charge.setLastUpdateTime(new Date());
					Platform.getEntityManager().updateSync(charge);
				}
				log.info("requestFinishOrder seccuess :tid:{},return string:{}", tid, sb.toString());
			} else if (result == -3) {
				chargelist = Platform.getEntityManager().limitQuery("from Charge where tid = ?" , 0, 1, tid);
				if (chargelist != null && chargelist.size() != 0) {
					Charge charge = chargelist.get(0);
					// In this branch the row is fetched again by id before being marked finished.
					charge = Platform.getEntityManager().find(Charge.class, charge.getId());
					charge.setLastUpdateTime(new Date());
					charge.setFinishOrder(true);
					Platform.getEntityManager().updateSync(charge);
				}
				log.info("[requestFinishOrder] charge sync order finish state. tid[{}] way[{}]", tid, callWay);
			} else {
				chargelist = Platform.getEntityManager().limitQuery("from Charge where tid = ?" , 0, 1, tid);
				if (chargelist != null && chargelist.size() != 0) {
					Charge charge = chargelist.get(0);
					charge.setLastUpdateTime(new Date());
					Platform.getEntityManager().updateSync(charge);
				}
				log.info("[requestFinishOrder] charge not finish. tid[{}] way[{}]", tid, callWay);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("requestFinishOrder error tid:{}", tid, e);
		}
	}

	/**
	 * Replaces the shared map reference. Code that already fetched the old map through the getter
	 * keeps using the old one.
	 */
	public static void setGameIdChannelId2Products(
			ConcurrentHashMap<String, ConcurrentHashMap<Integer, AppStoreProduct>> products
			) {
		gameIdChannelId2Products = products;
	}

	public static void setPayProcess(final int channelType, final IPayProcess process) {
		// A later call with the same channelType replaces the earlier process.
		channelProcesses.put(channelType, process);		
	}

	public static IPayProcess getPayProcess(final int channelType) {
		IPayProcess process = channelProcesses.get(channelType);
		// An unknown channelType is logged and returned as null, so callers must handle null.
		if(null == process){
			log.error("SdkRoot getPayProcessor channelId:{} can not find the ChannelProcessor. channelId {}", channelType);
		}
		return process;
	}
}
