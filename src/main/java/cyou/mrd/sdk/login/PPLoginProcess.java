/*
 * Runs one login for the PP channel. The caller's JSON is stored unchanged, checked for token_key,
 * userip and deviceid, and sent through sendBilling, and the billing reply is mapped to a result
 * code for mlistener. Calls must come as setRequestData, setLoginListener, doLogin because doLogin
 * reads the stored request and listener. A reply with state "200" and data.status 0 reports
 * SDK_LOGIN_SUCCESS with a uuid from the channel id and data.userid.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class PPLoginProcess extends BaseLoginProcess {

	@Override
	public void setRequestData(String request) {
		// The request is not parsed here, so malformed JSON is only noticed when doLogin runs
		// checkInput.
		mRequest = request;
		log.info("PPLoginProcess after setRequestData:{}", mRequest);
	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
		
	}

	@Override
	public void doLogin() {
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}
		String billingReturn = sendBilling(SdkConfig.CHANNELID_PP);
		// A null reply ends the call here, and this method makes no listener callback on that
		// path.
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.info("billingReturnJson: {}", billingReturnJson.toString());
		
		log.info("PPLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
		
		if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
            // The data field is a JSON string inside the reply. It must carry status, and also
            // userid when the login succeeds.
            JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
            int status = jo.getInt("status");
            log.info("PPLoginProcess:login,billing return string: status={}", status);
            log.info("PPLoginProcess:login,billing return string: data={}", billingReturn);
            // 0 is the success code for this channel. For example, status 2 reports SDK_LOGIN_FAIL
            // but still passes the data string back.
            if(status == 0) {
            	String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_PP, userId);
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

	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		
       // token_key
       if (!jo.containsKey("token_key")) {
       log.error("PPLoginProcess setRequestData token_key must input! token_key:");
       return false;
       }
       String strtemp = jo.getString("token_key");
       if (null == strtemp || strtemp.equals("")) {
           log.error("PPLoginProcess setRequestData token_key must input! token_key:"+strtemp);
           return false;
       }
       
       
       // userip
       if (!jo.containsKey("userip")) {
           log.error("PPLoginProcess setRequestData userip must input! userip:");
           return false;
       }
      
       strtemp = jo.getString("userip");
       if (null == strtemp || strtemp.equals("")) {
           log.warn("PPLoginProcess setRequestData userip must input! userip:"+strtemp);
           return false;
       }
       
       
       // deviceid
       if (!jo.containsKey("deviceid")) {
           log.error("PPLoginProcess setRequestData deviceid must input! deviceid:");
           return false;
       }
      
       strtemp = jo.getString("deviceid");
       if (strtemp == null || strtemp.equals("")) {
           log.error("PPLoginProcess setRequestData deviceid must input! deviceid:"+strtemp);
           return false;
       }
	
       
		return true;
	}

}
