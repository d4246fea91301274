/*
 * Handles a login for channel SdkConfig.CHANNELID_WD. The client JSON gains the app secret, the
 * app id and a flag, is checked, and is sent to billing, and the decoded reply goes to the login
 * listener. The request and the listener must both be set before doLogin, which uses mRequest and
 * mlistener without null checks.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class WDLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String request) {
		log.info("WDLoginProcess before setRequestData:{}", request);
		// flag is always set to the number 0. Like the other puts, it replaces any value of the
		// same name sent by the client.
		JSONObject jsonObj = JSONObject.fromObject(request);
		jsonObj.put("client_secret", SdkConfig.getWDAppSecret());
		jsonObj.put("appkey_id", SdkConfig.getWDAppId());
		jsonObj.put("flag", 0);
		mRequest = jsonObj.toString();
		log.info("WDLoginProcess after setRequestData:{}", mRequest);

	}

	/**
	 * set LoginListener
	 */
	@Override
	public void setLoginListener(ILoginListener listener) {
		mlistener = listener;
	}

	/**
	 * start login process here
	 */
	@Override
	public void doLogin() {
		
		// Validation runs on the enriched string but looks only at the client fields. A miss ends
		// the login with SDK_LOGIN_PARAM_ERROR and skips billing.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
			
		String billingReturn = sendBilling(SdkConfig.CHANNELID_WD);
		
		if(null == billingReturn){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.debug("billingReturnJson:{} ", billingReturnJson.toString());
		log.info("WDLoginProcess:login,tag:{},opcode:{},returnState:{} ", 
				new Object[]{billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state")});
		// Status 1 in the nested data marks success. For example, {"status":1,"userid":"7"} gives
		// SDK_LOGIN_SUCCESS with generateUuid(CHANNELID_WD, "7") and the data string. Any other
		// status gives SDK_LOGIN_FAIL with the data, and a state other than BILLING_SUCCESS gives
		// SDK_LOGIN_FAIL with nulls.
		if (billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)) {
			JSONObject jsonData = JSONObject.fromObject(billingReturnJson.getString("data"));// WD status
			int status = jsonData.getInt("status");
			
			log.info("WDLoginProcess:login,billing return string: status={}", status);
			
			log.info("WDLoginProcess:login,billing return string: data={}",
					billingReturn);
			
			if (status == 1) {
				String userId = jsonData.getString("userid");
				mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, generateUuid(SdkConfig.CHANNELID_WD, userId), billingReturnJson.getString("data"));
			} else {
				mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, billingReturnJson.getString("data"));
			}
		} else {
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
		}
	}

	/**
	 * Checks sessionId, userip and deviceid in order, stopping at the first one that is absent or
	 * empty. The secret and id added by setRequestData are not checked.
	 */
	private boolean checkInput(String request) {
		
		JSONObject data = JSONObject.fromObject(request);
		if (!data.containsKey("sessionId")) {
			log.error("WDLoginProcess setRequestData sessionId must input! sessionId:");
			return false;
		}
		
		String sid = data.getString("sessionId");
		if (sid == null || sid.equals("")) {
			log.error("WDLoginProcess setRequestData sessionId must input! sessionId:"+sid);
			return false;
		}
		
		if (!data.containsKey("userip")) {
			log.error("WDLoginProcess setRequestData userip must input! userip:");
			return false;
		}

		String userip = data.getString("userip");
		if (userip == null || userip.equals("")) {
			log.warn("WDLoginProcess setRequestData userip must input! userip:"+userip);
			return false;
		} 
		
		if (!data.containsKey("deviceid")) {
			log.error("WDLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}

		String deviceid = data.getString("deviceid");
		if (deviceid == null || deviceid.equals("")) {
			log.warn("WDLoginProcess setRequestData deviceid must input! deviceid:"+deviceid);
			return false;
		} 
		
		return true;
	}
}
