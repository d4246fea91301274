/*
 * Runs one login for the OP channel. setRequestData adds the app key, app secret, app id and a
 * flag of 0 from SdkConfig to the caller's JSON and stores it as mRequest. doLogin validates that
 * string, sends it with sendBilling, and turns the billing reply into a result code for mlistener.
 * Calls must follow the order setRequestData, setLoginListener, doLogin, since doLogin depends on
 * both fields. Unlike channels that expect 1, this one treats data.status 0 as success.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class OPLoginProcess extends BaseLoginProcess{
	
	@Override
	public void setRequestData(String request) {
		log.info("OPLoginProcess before setRequestData:{}",request);
		JSONObject jo = JSONObject.fromObject(request);
		jo.put("oppo_appkey", SdkConfig.getOPAppKey());
		// Config values are put after parsing, so they overwrite any same-named keys from the
		// caller.
		jo.put("flag", 0);
		jo.put("oppo_appsecret", SdkConfig.getOPAppSecret());
		jo.put("appid", SdkConfig.getOPAppId());
		mRequest = jo.toString();
		// keep the app secret out of the log
		JSONObject masked = JSONObject.fromObject(mRequest);
		masked.put("oppo_appsecret", "******");
		log.info("OPLoginProcess after setRequestData:{}",masked.toString());

	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
		
	}

	@Override
	public void doLogin() {
		
		// A failed check reports SDK_LOGIN_PARAM_ERROR and skips billing entirely.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_OP);
		// A null reply ends the call here, and no listener callback is made on that path by this
		// method.
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.info("billingReturnJson: {}", billingReturnJson.toString());
		
		// tag, opcode and state are read with getString, so the billing reply must contain all
		// three keys.
		log.info("OPLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
		
		if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
            JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
            int status = jo.getInt("status");
            log.info("OPLoginProcess:login,billing return string: status={}", status);
            log.info("OPLoginProcess:login,billing return string: data={}", billingReturn);
            // Status 0 is success here. For example, status 1 falls to the else branch and reports
            // SDK_LOGIN_FAIL with the data string.
            if(status == 0) {
            	String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_OP, userId);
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
	 * Checks userip, deviceid, token_key and token_secret in that order, rejecting any key that is
	 * missing or holds an empty string. The config keys added in setRequestData are not checked.
	 */
	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		
		if (!jo.containsKey("userip")) {
            log.error("OPLoginProcess setRequestData userip must input! userip:");
            return false;
        }
        String strtemp = jo.getString("userip");
        if (null == strtemp || strtemp.equals("")) {
            log.warn("OPLoginProcess setRequestData userip must input! userip:"+strtemp);
            return false;
        }
        
        if (!jo.containsKey("deviceid")) {
            log.error("OPLoginProcess setRequestData deviceid must input! deviceid:");
            return false;
        }
        strtemp = jo.getString("deviceid");
        if (strtemp == null || strtemp.equals("")) {
            log.warn("OPLoginProcess setRequestData deviceid must input! deviceid:"+strtemp);
            return false;
        }
        
        if (!jo.containsKey("token_key")) {
            log.error("OPLoginProcess setRequestData token_key  must input! token_key:");
            return false;
        }
        strtemp = jo.getString("token_key");
        if (strtemp == null|| strtemp.equals("")) {
            log.warn("OPLoginProcess setRequestData token_key must input! token_key:"+strtemp);
            return false;
        }
        
        if (!jo.containsKey("token_secret")) {
            log.error("OPLoginProcess setRequestData token_secret  must input! token_secret:");
            return false;
        }
        strtemp = jo.getString("token_secret");
        if (strtemp == null|| strtemp.equals("")) {
            log.warn("OPLoginProcess setRequestData token_secret must input! token_secret:"+strtemp);
            return false;
        }

		return true;
	}

	

}
