/*
 * Login flow for one channel: setRequestData adds the channel's app key and secret from SdkConfig
 * to the caller's JSON, and doLogin validates the required fields, sends the request to billing
 * through BaseLoginProcess.sendBilling and reports the outcome to the listener. setLoginListener
 * and setRequestData must both be called before doLogin, since doLogin reads mRequest and calls
 * mlistener. When the billing call fails, sendBilling itself reports to the listener.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class AZLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String requestData) {
		log.info("AZLoginProcess before setRequestData:{}", requestData);
		// requestData must be JSON object text; the added keys become part of both the signed
		// string and the posted body, because sendBilling uses mRequest for both.
		JSONObject obj = JSONObject.fromObject(requestData);
		obj.put("anzhi_appkey", SdkConfig.getAZAppKey());
		obj.put("anzhi_appsecret", SdkConfig.getAZAppSecret());
		this.mRequest = obj.toString();
		log.info("AZLoginProcess after setRequestData");
	}

	@Override
	public void setLoginListener(ILoginListener listener) {
		this.mlistener = listener;
	}

	@Override
	public void doLogin() {
		// A missing or empty required field stops the login here with a parameter error, and
		// billing is never called.
		if (!checkInput(this.mRequest)) {
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}

		// Null means the HTTP exchange failed and sendBilling has already notified the listener,
		// so no second result is sent.
		String billingReturn = sendBilling(SdkConfig.CHANNELID_AZ);
		if (billingReturn == null) {
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.debug("billingReturnJson: {}", billingReturnJson.toString());
		log.info("AZLoginProcess:login,tag:{},opcode:{},returnState:{} ",
				new Object[] { billingReturnJson.getString("tag"),
						billingReturnJson.getString("opcode"),
						billingReturnJson.getString("state") });

		// The outer state only says whether billing handled the request; the login outcome itself
		// is the status inside the nested data JSON.
		if (billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)) {
			JSONObject billingDataJson = JSONObject
					.fromObject(billingReturnJson.getString("data"));

			int status = billingDataJson.getInt("status");
			log.info(
					"AZLoginProcess:login,billing return string: status={}",
					status);
			log.info("AZLoginProcess:login,billing return string: data={}",
					billingReturn);
			// Status 0 is success, and the uid joins channel id and billing userid, e.g. channel 7
			// and userid "abc" give "7-abc"; any other status is a failure that still passes the
			// raw data string back.
			if (status == 0) {
				String mid = billingDataJson.getString("userid");
				String uid = generateUuid(SdkConfig.CHANNELID_AZ, mid);
				this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uid,
						billingReturnJson.getString("data"));
			} else {
				this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null,
						billingReturnJson.getString("data"));
			}
		} else {
			// A non-success billing state returns neither a uid nor data.
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
		}
	}

	/**
	 * Checks sid, userip, deviceid and account in that order, each present and non-empty, and
	 * returns false at the first failure.
	 */
	private boolean checkInput(String requestData) {
		JSONObject jsonObject = JSONObject.fromObject(requestData);
		if (!jsonObject.containsKey("sid")) {
			log.error("AZLoginProcess setRequestData sessionid must sid! sid:");
			return false;
		}
		String sid = jsonObject.getString("sid");
		if ((sid == null) || (sid.equals(""))) {
			log.error("AZLoginProcess setRequestData sid must input! sid:" + sid);
			return false;
		}
		if (!jsonObject.containsKey("userip")) {
			log.error("AZLoginProcess setRequestData userip must input! userip:");
			return false;
		}
		String userip = jsonObject.getString("userip");
		if ((userip == null) || (userip.equals(""))) {
			log.warn("AZLoginProcess setRequestData userip must input! userip:"
					+ userip);
			return false;
		}
		if (!jsonObject.containsKey("deviceid")) {
			log.error("AZLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}
		String deviceid = jsonObject.getString("deviceid");
		if ((deviceid == null) || (deviceid.equals(""))) {
			log.warn("AZLoginProcess setRequestData deviceid must input! deviceid:"
					+ deviceid);
			return false;
		}
		if (!jsonObject.containsKey("account")) {
			log.error("AZLoginProcess setRequestData account must input! account:");
			return false;
		}
		String accountId = jsonObject.getString("account");
		if ((accountId == null) || (accountId.equals(""))) {
			log.warn("AZLoginProcess setRequestData accountId must input! account:"
					+ accountId);
			return false;
		}

		return true;
	}

}
