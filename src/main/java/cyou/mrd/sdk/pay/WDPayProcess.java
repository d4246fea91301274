/*
 * Verifies a charge on the WD channel. The request JSON set by setRequestData goes through the
 * base checks and, if they pass, through requestCharge. The listener receives the resulting code
 * with the request's uuid.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

/**
 * WD渠道支付
 */
public class WDPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getWDChannelName();
	}

	@Override
	protected int getChannelID() {
		// Integer.valueOf throws NumberFormatException if the configured WD id is not numeric.
		return Integer.valueOf(SdkConfig.getWDChannelId());
	}


	@Override
	protected String getKey() {
		return SdkConfig.getGameId()+"-"+SdkConfig.CHANNELID_WD;
	}

	@Override
	protected int getTag(String data) {
		return 255;
	}
	
	@Override
	public void setRequestData(String requestData) {
		log.info("WDPayProcess setRequestData:{}", requestData);
		// mrequest is instance state shared with verifyCharge, so each request must be set before
		// it is verified.
		mrequest = JSONObject.fromObject(requestData);
	}

	@Override
	public void verifyCharge() {
		log.info("WDPayService:verifyCharge  begin ...");
		//检查基础数据
		int resultCode = beforeVerifyCharge();
		// Any code other than SDK_PAY_SUCCESS is reported to the listener as is and ends the call.
		if (PayResultStatus.SDK_PAY_SUCCESS != resultCode) {
			mlistener.onPayResult(resultCode, mrequest.getString("uuid"),null);
			return;
		}
		
		//提交验证数据
		resultCode = this.requestCharge(mrequest);
		
		//处理回调
		mlistener.onPayResult(resultCode,  mrequest.getString("uuid"), null);
		log.info("WDPayService:verifyCharge result="+resultCode);
		log.info("WDPayService:verifyCharge  end ..."); 
	}


}
