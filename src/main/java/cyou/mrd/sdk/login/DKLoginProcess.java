/*
 * Login flow for a channel whose billing request needs an app key, app secret and app id added
 * from SdkConfig. doLogin validates the caller's fields, calls sendBilling with this channel's id
 * and reports the outcome. setRequestData and setLoginListener must both be called before doLogin.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class DKLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String requestData) {
		log.info("DKLoginProcess before setRequestData:{}", requestData);
		// Parses the caller's JSON and serializes it again with the three added keys; a key the
		// caller already set is overwritten by the config value.
		JSONObject obj = JSONObject.fromObject(requestData);
		obj.put("appkey_duoku", SdkConfig.getDKAppKey());
		obj.put("appsecret_duoku", SdkConfig.getDKAppSecret());
		obj.put("appid", SdkConfig.getDKAppId());
		this.mRequest = obj.toString();
		log.info("DKLoginProcess after setRequestData");
	}

	@Override
	public void setLoginListener(ILoginListener listener) {
		this.mlistener = listener;
	}

	@Override
	public void doLogin() {

		// checkInput reads mRequest, so the added config keys are present, but only fields the
		// caller supplies are checked.
		if (!checkInput(this.mRequest)) {
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}

		// On null the HTTP exchange failed and the listener already holds an HTTP exception
		// result.
		String billingReturn = sendBilling(SdkConfig.CHANNELID_DK);
		if (billingReturn == null) {
			return;
		}

		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.debug("billingReturnJson: {}", billingReturnJson.toString());
		log.info("DKLoginProcess:login,tag:{},opcode:{},returnState:{} ",
				new Object[] { billingReturnJson.getString("tag"),
						billingReturnJson.getString("opcode"),
						billingReturnJson.getString("state") });

		// The outer state only says billing processed the request; login success depends on the
		// status in the nested data.
		if (billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)) {
			JSONObject billingDataJson = JSONObject
					.fromObject(billingReturnJson.getString("data"));

			int status = billingDataJson.getInt("status");
			log.info("DKLoginProcess:login,billing return string: status={}",
					status);
			log.info("DKLoginProcess:login,billing return string: data={}",
					billingReturn);
			// Status 0 is success with a uid of channel id, hyphen and userid, e.g. "7-abc" for
			// channel 7 and userid "abc"; any other status fails but passes the data back.
			if (status == 0) {
				String mid = billingDataJson.getString("userid");
				String uid = generateUuid(SdkConfig.CHANNELID_DK, mid);
				this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uid,
						billingReturnJson.getString("data"));
			} else {
				this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null,
						billingReturnJson.getString("data"));
			}
		} else {
			// Any other billing state fails with no uid and no data.
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
		}
	}

	/**
	 * Requires uid, sessionid, userip and deviceid in that order, each present and non-empty, and
	 * stops at the first failure.
	 */
	private boolean checkInput(String requestData) {
		JSONObject jsonObject = JSONObject.fromObject(requestData);
		if (!jsonObject.containsKey("uid")) {
			log.error("DKLoginProcess setRequestData uid must input! uid:");
			return false;
		}
		String uid = jsonObject.getString("uid");
		if ((uid == null) || (uid.equals(""))) {
			log.error("DKLoginProcess setRequestData uid must input! uid:"
					+ uid);
			return false;
		}
		if (!jsonObject.containsKey("sessionid")) {
			log.error("DKLoginProcess setRequestData sessionid must input! sessionid:");
			return false;
		}
		String sessionid = jsonObject.getString("sessionid");
		if ((sessionid == null) || (sessionid.equals(""))) {
			log.error("DKLoginProcess setRequestData sessionid must input! sessionid:"
					+ sessionid);
			return false;
		}
		if (!jsonObject.containsKey("userip")) {
			log.error("DKLoginProcess setRequestData userip must input! userip:");
			return false;
		}
		String userip = jsonObject.getString("userip");
		if ((userip == null) || (userip.equals(""))) {
			log.warn("DKLoginProcess setRequestData userip must input! userip:"
					+ userip);
			return false;
		}
		if (!jsonObject.containsKey("deviceid")) {
			log.error("DKLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}
		String deviceid = jsonObject.getString("deviceid");
		if ((deviceid == null) || (deviceid.equals(""))) {
			log.error("DKLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}

		return true;
	}
}
