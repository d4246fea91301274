/*
 * Login flow for another channel that passes the caller's JSON through unchanged. doLogin checks
 * the required fields, sends the request through sendBilling with this channel's id and reports
 * the outcome to the listener. Both setters must run before doLogin.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class CYLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String requestData) {
		// Stored as given: no channel credentials are added, so the request is signed and posted
		// exactly as the caller built it.
		this.mRequest = requestData;
		log.info("CYLoginProcess after setRequestData");
	}

	@Override
	public void setLoginListener(ILoginListener listener) {
		this.mlistener = listener;
	}

	@Override
	public void doLogin() {
		// Missing or empty fields end the login with a parameter error before any network call.
		if (!checkInput(this.mRequest)) {
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_CYOU);
		// Null means sendBilling has already reported an HTTP exception to the listener.
		if (billingReturn == null) {
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		if (billingReturnJson == null) {
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
			log.error("CYLoginProcess:billing return NULL");
		}
		billingReturnJson = JSONObject.fromObject(billingReturn);
		log.debug("billingReturnJson: {}", billingReturnJson.toString());
		log.info("CYLoginProcess:login,tag:{},opcode:{},returnState:{} ",
				new Object[] { billingReturnJson.getString("tag"),
						billingReturnJson.getString("opcode"),
						billingReturnJson.getString("state") });

		// This is billing-level success only; the actual login result is the status field inside
		// the nested data JSON.
		if (billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)) {
			JSONObject billingDataJson = JSONObject
					.fromObject(billingReturnJson.getString("data"));

			int status = billingDataJson.getInt("status");
			log.info("CYLoginProcess:login,billing return string: status={}",
					status);
			log.info("CYLoginProcess:login,billing return string: data={}",
					billingReturn);
			// Status 0 yields a uid made of channel id, hyphen and billing userid; other statuses
			// fail but still return the data string.
			if (status == 0) {
				String mid = billingDataJson.getString("userid");
				String uid = generateUuid(SdkConfig.CHANNELID_CYOU, mid);
				this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uid,
						billingReturnJson.getString("data"));
			} else {
				this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null,
						billingReturnJson.getString("data"));
			}
		} else {
			// A non-success billing state is a failure with no uid or data.
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
		}
	}

	/**
	 * Requires username, password, userip and deviceid, each present and non-empty, checked in
	 * that order; the first failure returns false.
	 */
	private boolean checkInput(String requestData) {
		JSONObject jsonObject = JSONObject.fromObject(requestData);
		if (!jsonObject.containsKey("username")) {
			log.error("CYLoginProcess setRequestData username must input! username:");
			return false;
		}
		String username = jsonObject.getString("username");
		if ((username == null) || (username.equals(""))) {
			log.error("CYLoginProcess setRequestData username must input! username:");
			return false;
		}
		if (!jsonObject.containsKey("password")) {
			log.error("CYLoginProcess setRequestData password must input! password:");
			return false;
		}
		String password = jsonObject.getString("password");
		if ((password == null) || (password.equals(""))) {
			log.error("CYLoginProcess setRequestData password must input! password:");
			return false;
		}
		if (!jsonObject.containsKey("userip")) {
			log.error("CYLoginProcess setRequestData userip must input! userip:");
			return false;
		}
		String userip = jsonObject.getString("userip");
		if ((userip == null) || (userip.equals(""))) {
			log.warn("CYLoginProcess setRequestData userip must input! userip:"
					+ userip);
			return false;
		}
		if (!jsonObject.containsKey("deviceid")) {
			log.error("CYLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}
		String deviceid = jsonObject.getString("deviceid");
		if ((deviceid == null) || (deviceid.equals(""))) {
			log.error("CYLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}

		return true;
	}

}
