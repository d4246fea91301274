/*
 * Runs one login for the JY channel. setRequestData parses the caller's JSON, adds the app key and
 * app id from SdkConfig, and stores the result as mRequest. doLogin then validates that string,
 * sends it to billing through sendBilling, and maps the JSON reply to a result code for the
 * listener held in mlistener. The order setRequestData, setLoginListener, doLogin is needed
 * because doLogin reads both stored fields. Success needs state "200" and data.status 1, and the
 * reported id comes from generateUuid on the channel id and data.userid.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class JYLoginProcess extends BaseLoginProcess{
	
	@Override
	public void setRequestData(String request) {
		log.info("JYLoginProcess before setRequestData:{}",request);
		JSONObject jo = JSONObject.fromObject(request);
		// put replaces existing keys, so config values win over any appkey_91 or appId sent by the
		// caller. For example, {"uin":"7"} becomes {"uin":"7","appkey_91":<config
		// key>,"appId":<config id>}.
		jo.put("appkey_91", SdkConfig.getJIUYIAppKey());
		jo.put("appId", SdkConfig.getJIUYIAppId());
		mRequest = jo.toString();
		// keep the app key out of the log
		JSONObject masked = JSONObject.fromObject(mRequest);
		masked.put("appkey_91", "******");
		log.info("JYLoginProcess after setRequestData:{}",masked.toString());

	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
		
	}

	@Override
	public void doLogin() {
		// checkInput sees the merged request but tests only the caller's fields, not the added
		// config values.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_JY);
		// A null reply ends the call here, and this method makes no listener callback on that
		// path.
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.info("billingReturnJson: {}", billingReturnJson.toString());
		
		log.info("JYLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
		// data holds a nested JSON string, which is parsed a second time to read status and
		// userid.
		if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
            JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
            int status = jo.getInt("status");
            log.info("JYLoginProcess:login,billing return string: status={}", status);
            log.info("JYLoginProcess:login,billing return string: data={}", billingReturn);
            //status success 1
            if(status == 1) {
            	String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_JY, userId);
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uuid, billingReturnJson.getString("data"));
            }
            else {
                // Billing answered but the status was not 1. The data string still goes back so
                // the caller can inspect it, while the uuid stays null.
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, billingReturnJson.getString("data"));
            }
         }
         else{
             // A state other than "200" gives SDK_LOGIN_FAIL with neither a uuid nor data.
             mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
         }
		
	}

	/**
	 * Checks sessionId, uin, userip and deviceid in that order. A missing key and an empty string
	 * are both rejected, and the first failure is logged and returns false.
	 */
	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		 // sessionId
        if (!jo.containsKey("sessionId")) {
            log.error("JYLoginProcess setRequestData sessionId must input! sessionId:");
            return false;
        }
        String strtemp = jo.getString("sessionId");
        if (null == strtemp || strtemp.equals("")) {
            log.error("JYLoginProcess setRequestData sessionId must input! sessionId:");
            return false;
        }
        // uin
        if (!jo.containsKey("uin")) {
            log.error("JYLoginProcess setRequestData uin must input! uin:");
            return false;
        }
       
        strtemp = jo.getString("uin");
        if (null == strtemp || strtemp.equals("")) {
            log.error("JYLoginProcess setRequestData uin must input! uin:"+strtemp);
            return false;
        }
        // userip
        if (!jo.containsKey("userip")) {
            log.error("JYLoginProcess setRequestData userip must input! userip:");
            return false;
        }
        strtemp = jo.getString("userip");
        if (null == strtemp || strtemp.equals("")) {
            log.warn("JYLoginProcess setRequestData userip must input! userip:"+strtemp);
            return false;
        }
        
    	// deviceid
        if (!jo.containsKey("deviceid")) {
            log.error("JYLoginProcess setRequestData deviceid must input! deviceid:");
            return false;
        }
        strtemp = jo.getString("deviceid");
        if (strtemp == null || strtemp.equals("")) {
            log.error("JYLoginProcess setRequestData deviceid must input! deviceid:");
            return false;
        }

		
		return true;
	}

	

}
