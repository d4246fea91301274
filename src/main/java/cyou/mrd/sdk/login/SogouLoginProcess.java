/*
 * Runs one login for the Sogou channel. setRequestData adds the app secret and gid from SdkConfig
 * to the caller's JSON and stores it as mRequest. doLogin validates it, passes it to sendBilling,
 * and turns the billing reply into a result code for mlistener. Calls must follow the order
 * setRequestData, setLoginListener, doLogin because doLogin reads both stored fields. Success
 * needs state "200" and data.status 0, and the reported id is generateUuid of the channel id and
 * data.userid.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class SogouLoginProcess extends BaseLoginProcess{
	
	@Override
	public void setRequestData(String request) {
		log.info("SogouLoginProcess before setRequestData:{}",request);
		JSONObject jo = JSONObject.fromObject(request);
		// put overrides same-named caller keys, so the config secret and gid are always the ones
		// sent.
		jo.put("appsecret_sogou", SdkConfig.getSougoAppsecret());
		jo.put("gid", SdkConfig.getSogoGid());
		mRequest = jo.toString();
		// keep the app secret out of the log
		JSONObject masked = JSONObject.fromObject(mRequest);
		masked.put("appsecret_sogou", "******");
		log.info("SogouLoginProcess after setRequestData:{}",masked.toString());
	}

	@Override
	public void setLoginListener(ILoginListener ilistener) {
		mlistener = ilistener;
	}

	@Override
	public void doLogin() {
		// A failed check reports SDK_LOGIN_PARAM_ERROR, and billing is not contacted.
		if(!checkInput(mRequest)){
			mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_PARAM_ERROR, null, null);
			return;
		}

		String billingReturn = sendBilling(SdkConfig.CHANNELID_SG);
		// A null reply ends the call here, and this method makes no listener callback on that
		// path.
		if(billingReturn == null){
			return;
		}
		JSONObject billingReturnJson = JSONObject.fromObject(billingReturn);
		log.debug("billingReturnJson: {}", billingReturnJson.toString());
		
		log.info("SogouLoginProcess:login,tag:{},opcode:{},returnState:{} ", billingReturnJson.getString("tag"), billingReturnJson.getString("opcode"), billingReturnJson.getString("state"));
		
		if(billingReturnJson.getString("state").equals(LoginResultStatus.BILLING_SUCCESS)){
            // The nested data string is parsed again, and getInt needs a status entry in it.
            JSONObject jo = JSONObject.fromObject(billingReturnJson.getString("data"));
            int status = jo.getInt("status");
            log.info("SogouLoginProcess:login,billing return string: status={}", status);
            log.info("SogouLoginProcess:login,billing return string: data={}", billingReturn);
            // 0 means success for this channel. For example, status 1 gives SDK_LOGIN_FAIL with
            // the data string attached and a null uuid.
            if(status == 0) {
            	String userId = jo.getString("userid");
                String uuid = generateUuid(SdkConfig.CHANNELID_SG, userId);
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
	 * Checks sessionKey, uid, userip and deviceid in that order, logging and returning false at
	 * the first key that is missing or empty.
	 */
	private boolean checkInput(String request) {
		JSONObject jo = JSONObject.fromObject(request);
		
		// sessionKey
		if (!jo.containsKey("sessionKey")) {
			log.error("SogouLoginProcess setRequestData sessionKey must input! sessionKey:");
			return false;
		}
		String strtemp = jo.getString("sessionKey");
		if (null == strtemp || strtemp.equals("")) {
			log.error("SogouLoginProcess setRequestData sessionKey must input! sessionKey:"+strtemp);
			return false;
		}
		
		// uid
		if (!jo.containsKey("uid")) {
			log.error("SogouLoginProcess setRequestData uid must input! uid:");
			return false;
		}
		strtemp = jo.getString("uid");
		if (null == strtemp || strtemp.equals("")) {
			log.error("SogouLoginProcess setRequestData uid must input! uid:"+strtemp);
			return false;
		}
		
		// userip
		if (!jo.containsKey("userip")) {
			log.error("SogouLoginProcess setRequestData userip must input! userip:");
			return false;
		}
		strtemp = jo.getString("userip");
		if (null == strtemp || strtemp.equals("")) {
			log.warn("SogouLoginProcess setRequestData userip must input! userip:"+strtemp);
			return false;
		}
		
		// deviceid
		if (!jo.containsKey("deviceid")) {
			log.error("SogouLoginProcess setRequestData deviceid must input! deviceid:");
			return false;
		}
		strtemp = jo.getString("deviceid");
		if (strtemp == null || strtemp.equals("")) {
			log.error("SogouLoginProcess setRequestData deviceid must input! deviceid:"+strtemp);
			return false;
		}
		
		return true;
	}

}
