/*
 * Runs one login for the HW channel. The caller's JSON request is stored as given and checked for
 * access_token, userip and deviceid, then handed to sendBilling, whose JSON reply decides which
 * result code goes to the listener. Calls must come in the order setRequestData, setLoginListener,
 * doLogin, because doLogin reads mRequest and reports through mlistener, both fields of the base
 * class. A billing state of "200" with data.status 1 yields a uuid built from the channel id and
 * data.userid, while other states or statuses report SDK_LOGIN_FAIL.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class HWLoginProcess extends BaseLoginProcess{
	
	@Override
	public void setRequestData(String request) {
		// The request is kept unchanged and is not parsed here, so a malformed string is only
		// caught when doLogin runs checkInput.
		mRequest = request;
		log.info("HWLoginProcess after setRequestData:{}",mRequest);
	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
		
	}

	@Override
	public void doLogin() {
		// When validation fails, SDK_LOGIN_PARAM_ERROR is reported with no uuid or data, and
		// billing is never contacted.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_HW);
		// A null reply ends the call here, and this method sends no result of its own to the
		// listener on that path.
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.info("billingReturnJson: {}", billingReturnJson.toString());
		
		log.info("HWLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
		// Only the exact string "200" counts as success. The reply's data field is itself a JSON
		// string, so it is parsed again below to read status and userid.
		if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
            JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
            int status = jo.getInt("status");
            log.info("HWLoginProcess:login,billing return string: status={}", status);
            log.info("HWLoginProcess:login,billing return string: data={}", billingReturn);
            // For this channel, status 1 means success. For example, status 0 goes to the else
            // branch, and the data string is still passed back with a null uuid.
            if(status == 1) {
            	String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_HW, userId);
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_SUCCESS, uuid, billingReturnJson.getString("data"));
            }
            else {
                mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, billingReturnJson.getString("data"));
            }
         }
         else{
             mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_FAIL, null, null);
         }
		
	}

	/**
	 * Each required key must be present and non-empty, and the first one that fails is logged and
	 * ends the check. For example, a request with access_token set but userip "" fails at userip,
	 * and deviceid is never examined.
	 */
	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		 //access_token
        if (!jo.containsKey("access_token")) {
            log.error("HWLoginProcess setRequestData access_token must input! access_token:");
            return false;
        }
        String strtemp = jo.getString("access_token");
        if (null == strtemp || strtemp.equals("")) {
            log.error("HWLoginProcess setRequestData access_token must input! access_token:"+strtemp);
            return false;
        }
        
        // userip
        if (!jo.containsKey("userip")) {
            log.error("HWLoginProcess setRequestData userip must input! userip:");
            return false;
        }
        strtemp = jo.getString("userip");
        if (null == strtemp || strtemp.equals("")) {
            log.warn("HWLoginProcess setRequestData userip must input! userip:"+strtemp);
            return false;
        }
        
    	// deviceid
        if (!jo.containsKey("deviceid")) {
            log.error("HWLoginProcess setRequestData deviceid must input! deviceid:");
            return false;
        }
        strtemp = jo.getString("deviceid");
        if (strtemp == null || strtemp.equals("")) {
            log.error("HWLoginProcess setRequestData deviceid must input! deviceid:"+strtemp);
            return false;
        }
		return true;
	}

	

}
