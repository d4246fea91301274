/*
 * Runs one login for the TBT channel. The caller's JSON is stored as given, checked for sessionId,
 * uid, userip and deviceid, and sent through sendBilling, and the billing reply decides the result
 * code passed to mlistener. Calls must follow the order setRequestData, setLoginListener, doLogin,
 * since doLogin reads the stored request and listener. A reply with state "200" and data.status 1
 * gives SDK_LOGIN_SUCCESS with a uuid from the channel id and data.userid, while other states or
 * statuses give SDK_LOGIN_FAIL.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class TBTLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String request) {
		// The request is not parsed here, so malformed JSON only surfaces when doLogin runs
		// checkInput.
		mRequest = request;
		log.info("TBTLoginProcess after setRequestData:{}", mRequest);
	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
		
	}

	@Override
	public void doLogin() {
		// A failed check reports SDK_LOGIN_PARAM_ERROR with no uuid or data and skips billing.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_TBT);
		// A null reply ends the call here, and this method sends no result to the listener on that
		// path.
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		// The full reply is logged only at debug level, while tag, opcode and state are logged at
		// info below.
		log.debug("billingReturnJson:{} ", billingReturnJson.toString());
		
		log.info("TBTLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
        if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
			JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
			int status = jo.getInt("status");
	           
            log.info("TBTLoginProcess:login,billing return string: status={}", status);
            log.info("TBTLoginProcess:login,billing return string: data={}", billingReturn);
	           
            // 1 is success here. For example, status 0 passes the data string back with
            // SDK_LOGIN_FAIL and a null uuid.
            if(status == 1) {
                String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_TBT, userId);
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uuid, billingReturnJson.getString("data"));
            }
            else {
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, billingReturnJson.getString("data"));
            }
	    }
	    else{
	           // A state other than "200" gives SDK_LOGIN_FAIL with neither a uuid nor data.
	           mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
	    }

	}

	/**
	 * Each field must exist and be non-empty, and the first failure is logged and ends the check.
	 * For example, a request lacking uid is rejected before userip is examined.
	 */
	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		String strtemp;
        // sessionId
        if (!jo.containsKey("sessionId")) {
        		log.error("TBTLoginProcess setRequestData sessionId must input! sessionId:");
        		return false;
        }
        strtemp = jo.getString("sessionId");
        if (null == strtemp || strtemp.equals("")) {
                log.error("TBTLoginProcess setRequestData sessionId must input! sessionId:");
                return false;
        }
        
        // uid
        if (!jo.containsKey("uid")) {
      			log.error("TBTLoginProcess setRequestData uid must input! uid:");
      			return false;
	    }
	    
	    strtemp = jo.getString("uid");
	    if (null == strtemp || strtemp.equals("")) {
	        	log.error("TBTLoginProcess setRequestData uid must input! uid:"+strtemp);
				return false;
	    }
        
        // userip
	    if (!jo.containsKey("userip")) {
				log.error("TBTLoginProcess setRequestData userip must input! userip:");
				return false;
	    }
	    strtemp = jo.getString("userip");
	    if (null == strtemp || strtemp.equals("")) {
	        	log.warn("TBTLoginProcess setRequestData userip must input! userip:"+strtemp);
				return false;
	    }
                
		// deviceid
	    if (!jo.containsKey("deviceid")) {
			log.error("TBTLoginProcess setRequestData deviceid must input! deviceid:");
	        return false;
	    }
	    strtemp = jo.getString("deviceid");
	    if (strtemp == null || strtemp.equals("")) {
	    	log.error("TBTLoginProcess setRequestData deviceid must input! deviceid:");
	        		return false;
	     }
	    return true;
	}

	

}
