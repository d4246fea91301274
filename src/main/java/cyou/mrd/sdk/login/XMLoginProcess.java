/*
 * Handles a login for channel SdkConfig.CHANNELID_XM. The client JSON gains the app key and app
 * id, its four client fields are checked, it is sent to billing, and every exit from doLogin
 * reports a status to the login listener. setRequestData and setLoginListener must run first,
 * since doLogin reads mRequest and mlistener without null checks.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class XMLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String request) {
		log.info("XMLoginProcess before setRequestData:{}", request);
		// put replaces any client value under miappkey or miappid, so the configured values are
		// the ones sent on.
		JSONObject jsonObj = JSONObject.fromObject(request);
		jsonObj.put("miappkey", SdkConfig.getXMAppKey());
		jsonObj.put("miappid", SdkConfig.getXMAppId());
		mRequest = jsonObj.toString();
		log.info("XMLoginProcess after setRequestData:{}", mRequest);
	}

	/**
	 * set LoginListener
	 */
	@Override
	public void setLoginListener(ILoginListener listener) {
		this.mlistener = listener;
	}

	/**
	 * start login process here
	 */
	@Override
	public void doLogin() {
		
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
			
		String billingReturn = sendBilling(SdkConfig.CHANNELID_XM);
		// A null reply from sendBilling is reported to the listener as SDK_LOGIN_HTTPEXCEPTION.
		if (null == billingReturn) {
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_HTTPEXCEPTION, null, null);
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.info("billingReturnJson: {}", billingReturnJson.toString());
		log.info("XMLoginProcess:login,tag:{},opcode:{},returnState:{} ",
				new Object[]{billingReturnJson.getString("tag"),
				billingReturnJson.getString("opcode"),
				billingReturnJson.getString("state")});
		// The outer state is compared first. When it is not BILLING_SUCCESS, the nested data is
		// never parsed and the listener gets SDK_LOGIN_FAIL with nulls.
		if (billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)) {
			JSONObject jsonData = JSONObject.fromObject(billingReturnJson
					.getString("data"));// XM status
			int status = jsonData.getInt("status");
			
			log.info("XMLoginProcess:login,billing return string: status={}", status);
			
			log.info("XMLoginProcess:login,billing return string: data={}",
					billingReturn);
			
			// Here status 0 marks success. For example, data {"status":0,"userid":"9"} gives
			// SDK_LOGIN_SUCCESS with generateUuid(CHANNELID_XM, "9") and the raw data string,
			// while status 1 gives SDK_LOGIN_FAIL with the data.
			if (status == 0) {
				String userId = jsonData.getString("userid");
				mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS,
						generateUuid(SdkConfig.CHANNELID_XM, userId),
						billingReturnJson.getString("data"));
			} else {
				mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null,
						billingReturnJson.getString("data"));
			}
		} else {
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
		}
	}

	/**
	 * Needs session, userip, deviceid and uid, each present and non-empty, checked in that order.
	 * The first miss is logged and returns false.
	 */
	private boolean checkInput(String request) {
		
		JSONObject data = JSONObject.fromObject(request);
		if (!data.containsKey("session")) {
			log.error("XMLoginProcess setRequestData session must input! session:");
			return false;
		}
		
		String sid = data.getString("session");
		if (sid == null || sid.equals("")) {
			log.error("XMLoginProcess setRequestData session must input! session:"+sid);
			return false;
		}
		
		if (!data.containsKey("userip")) {
			log.error("XMLoginProcess setRequestData userip must input! userip:");
			return false;
		}

		String userip = data.getString("userip");
		if (userip == null || userip.equals("")) {
			log.warn("XMLoginProcess setRequestData userip must input! userip:"+userip);
			return false;
		} 
		
		if (!data.containsKey("deviceid")) {
			log.error("XMLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}

		String deviceid = data.getString("deviceid");
		if (deviceid == null || deviceid.equals("")) {
			log.warn("XMLoginProcess setRequestData deviceid must input! deviceid:"+deviceid);
			return false;
		} 
		
		if (!data.containsKey("uid")) {
			log.error("XMLoginProcess setRequestData uid must input! uid:");
			return false;
		}

		String uid = data.getString("uid");
		if (uid == null || uid.equals("")) {
			log.warn("XMLoginProcess setRequestData uid must input! uid:"+uid);
			return false;
		} 
		
		return true;
	}
}
