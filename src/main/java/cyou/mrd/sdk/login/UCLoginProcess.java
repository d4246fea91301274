/*
 * Validates a client login request, adds channel credentials from SdkConfig, asks billing to
 * confirm it and reports the outcome to the login listener. Both setRequestData and
 * setLoginListener must run before doLogin, because doLogin reads mRequest and calls mlistener
 * directly. Each setRequestData call replaces mRequest with a new enriched JSON string.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class UCLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String request) {
		log.info("UCLoginProcess before setRequestData:{}", request);
		// put overwrites any client key of the same name, so the five config values always take
		// the place of values sent in the request.
		JSONObject jsonObj = JSONObject.fromObject(request);
		jsonObj.put("cpId", SdkConfig.getUCAppId());
		jsonObj.put("gameId", SdkConfig.getUCGameId());
		jsonObj.put("channelId", SdkConfig.getUCChannelIdUC());
		jsonObj.put("serverId", SdkConfig.getUCServerId());
		jsonObj.put("apiKey", SdkConfig.getUCAppKey());
		mRequest = jsonObj.toString();
		log.info("UCLoginProcess after setRequestData:{}", mRequest);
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
		
		// Only the client fields are validated here. A failure ends the login with
		// SDK_LOGIN_PARAM_ERROR before any billing call is made.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
			
		String billingReturn = sendBilling(SdkConfig.CHANNELID_UC);
		if(null == billingReturn){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.debug("billingReturnJson:{} ", billingReturnJson.toString());
		log.info("UCLoginProcess:login,tag:{},opcode:{},returnState:{} ", 
				new Object[]{billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state")});
		// Success needs two things: the outer state must equal BILLING_SUCCESS, and status must be
		// 1 inside the nested data string. For example, data {"status":1,"userid":"42"} yields
		// SDK_LOGIN_SUCCESS, generateUuid(CHANNELID_UC, "42") and the raw data. Status 0 yields
		// SDK_LOGIN_FAIL with the data, and any other state yields SDK_LOGIN_FAIL with nulls.
		if (billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)) {
			JSONObject jsonData = JSONObject.fromObject(billingReturnJson.getString("data"));// uc status
			int status = jsonData.getInt("status");
			
			log.info("UCLoginProcess:login,billing return string: status={}", status);
			
			log.info("UCLoginProcess:login,billing return string: data={}",
					billingReturn);
			
			if (status == 1) {
				String userId = jsonData.getString("userid");
				mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, generateUuid(SdkConfig.CHANNELID_UC, userId), billingReturnJson.getString("data"));
			} else {
				mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, billingReturnJson.getString("data"));
			}
		} else {
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
		}
	}

	/**
	 * Requires sid, userip and deviceid to be present and non-empty, checked in that order, and
	 * returns false at the first miss. containsKey runs first, so getString is only called for
	 * keys that exist.
	 */
	private boolean checkInput(String request) {
		
		JSONObject data = JSONObject.fromObject(request);
		if (!data.containsKey("sid")) {
			log.error("UCLoginProcess setRequestData sid must input! sid:");
			return false;
		}
		
		String sid = data.getString("sid");
		if (sid == null || sid.equals("")) {
			log.error("UCLoginProcess setRequestData sid must input! sid:"+sid);
			return false;
		}
		
		if (!data.containsKey("userip")) {
			log.error("UCLoginProcess setRequestData userip must input! userip:");
			return false;
		}

		String userip = data.getString("userip");
		if (userip == null || userip.equals("")) {
			log.warn("UCLoginProcess setRequestData userip must input! userip:"+userip);
			return false;
		} 
		
		if (!data.containsKey("deviceid")) {
			log.error("UCLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}

		String deviceid = data.getString("deviceid");
		if (deviceid == null || deviceid.equals("")) {
			log.warn("UCLoginProcess setRequestData deviceid must input! deviceid:"+deviceid);
			return false;
		} 
		
		return true;
	}
}
