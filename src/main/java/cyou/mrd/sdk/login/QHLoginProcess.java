/*
 * Runs one login for the QH channel. setRequestData adds flag 0, the client secret, the client id
 * and an empty refresh_token to the caller's JSON and stores it as mRequest. doLogin validates it,
 * sends it with sendBilling, and maps the billing reply to a result code for mlistener. The order
 * setRequestData, setLoginListener, doLogin is required because doLogin uses both stored fields.
 * Success needs state "200" and data.status 1.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class QHLoginProcess extends BaseLoginProcess{
	
	@Override
	public void setRequestData(String request) {
		log.info("QHLoginProcess before setRequestData:{}",request);
		JSONObject jo = JSONObject.fromObject(request);
		jo.put("flag", 0);
		jo.put("client_secret", SdkConfig.getQHAppSecret());
		jo.put("client_id", SdkConfig.getQHAppId());
		// refresh_token is always sent as an empty string, replacing any value the caller
		// supplied.
		jo.put("refresh_token","");
		mRequest = jo.toString();
		// keep the client secret out of the log
		JSONObject masked = JSONObject.fromObject(mRequest);
		masked.put("client_secret", "******");
		log.info("QHLoginProcess after setRequestData:{}",masked.toString());
	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
	}

	@Override
	public void doLogin() {
		// A failed check reports SDK_LOGIN_PARAM_ERROR and billing is not contacted.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_QH);
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		// The full reply is logged only at debug level, while tag, opcode and state are logged at
		// info below.
		log.debug("billingReturnJson: {}", billingReturnJson.toString());
		
		log.info("QHLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
		if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
            JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
            int status = jo.getInt("status");
            log.info("QHLoginProcess:login,billing return string: status={}", status);
            log.info("QHLoginProcess:login,billing return string: data={}", billingReturn);
            // Status 1 is success, and the uuid comes from generateUuid with the channel id and
            // data.userid. For example, status 0 reports SDK_LOGIN_FAIL with the data string.
            if(status == 1) {
            	String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_QH, userId);
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uuid, billingReturnJson.getString("data"));
            }
            else {
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, billingReturnJson.getString("data"));
            }
         }
         else{
             // A state other than "200" reports SDK_LOGIN_FAIL with neither a uuid nor data.
             mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
         }
		
	}

	/**
	 * Requires code, userip and deviceid to be present and non-empty, stopping at the first
	 * failure. code must come from the caller, since it is not among the config values added
	 * earlier.
	 */
	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		
		if (!jo.containsKey("code")) {
            log.error("QHLoginProcess setRequestData code must input! code:");
            return false;
        }
		String strtemp = jo.getString("code");
        if (null == strtemp || strtemp.equals("")) {
            log.error("QHLoginProcess setRequestData code must input! code:"+strtemp);
            return false;
        }
        
        if (!jo.containsKey("userip")) {
            log.error("QHLoginProcess setRequestData userip must input! userip:");
            return false;
        }
        strtemp = jo.getString("userip");
        if (null == strtemp || strtemp.equals("")) {
            log.warn("QHLoginProcess setRequestData userip must input! userip:"+strtemp);
            return false;
        }
        
        if (!jo.containsKey("deviceid")) {
            log.error("QHLoginProcess setRequestData deviceid must input! deviceid:");
            return false;
        }
        strtemp = jo.getString("deviceid");
        if (strtemp == null || strtemp.equals("")) {
            log.error("QHLoginProcess setRequestData deviceid must input! deviceid:"+strtemp);
            return false;
        }
        
		return true;
	}

}
