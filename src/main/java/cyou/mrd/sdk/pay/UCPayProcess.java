/*
 * Verifies a charge on the UC channel. It stores the parsed request, checks it with
 * beforeVerifyCharge, submits it with requestCharge if the check passes, and reports the code to
 * the listener on both paths.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

/**
 * UC支付
 */
public class UCPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getUCChannelName();
	}

	@Override
	protected int getChannelID() {
		// getUCChannelId throws NumberFormatException if the configured UC channel id is not
		// numeric.
		return SdkConfig.getUCChannelId();
	}


	@Override
	protected String getKey() {
		// Joins the configured game id and the UC channel constant with a hyphen, so UC handlers
		// for different games get different keys.
		return SdkConfig.getGameId()+"-"+SdkConfig.CHANNELID_UC;
	}

	@Override
	protected int getTag(String data) {
		// Ignores data and returns 255 for every request.
		return 255;
	}
	
	@Override
	public void setRequestData(String requestData) {
		log.info("UCPayProcess setRequestData:{}", requestData);
		mrequest = JSONObject.fromObject(requestData);
	}

	@Override
	public void verifyCharge() {
		log.info("UCPayService:verifyCharge  begin ...");
		//检查基础数据
		int resultCode = beforeVerifyCharge();
		if (PayResultStatus.SDK_PAY_SUCCESS != resultCode) {
			// getString throws JSONException when the request has no uuid, so the listener is not
			// called in that case.
			mlistener.onPayResult(resultCode, mrequest.getString("uuid"),null);
			return;
		}
		
		//提交验证数据
		resultCode = this.requestCharge(mrequest);
		
		//处理回调
		mlistener.onPayResult(resultCode,  mrequest.getString("uuid"), null);
		log.info("UCPayService:verifyCharge result="+resultCode);
		log.info("UCPayService:verifyCharge  end ..."); 
	}


}
