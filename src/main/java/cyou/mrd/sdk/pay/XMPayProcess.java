/*
 * Verifies a charge on the XM channel. It parses the request, runs the base checks, submits the
 * request through requestCharge when the checks pass, and hands the result code and uuid to the
 * listener.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

/**
 * XM渠道支付
 */
public class XMPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getXMChannelName();
	}

	@Override
	protected int getChannelID() {
		// Integer.valueOf throws NumberFormatException when the configured XM id is not numeric.
		return Integer.valueOf(SdkConfig.getXMChannelId());
	}


	@Override
	protected String getKey() {
		// The key uses 3004, for example "12-3004" for game id 12.
		return SdkConfig.getGameId()+"-"+SdkConfig.CHANNELID_XM;
	}

	@Override
	protected int getTag(String data) {
		// Returns 255 regardless of the data passed in.
		return 255;
	}
	
	@Override
	public void setRequestData(String requestData) {
		log.info("XMPayProcess setRequestData:{}", requestData);
		// Replaces any earlier request, so verifyCharge always works on the most recently set
		// data.
		mrequest = JSONObject.fromObject(requestData);
	}

	@Override
	public void verifyCharge() {
		log.info("XMPayService:verifyCharge  begin ...");
		//检查基础数据
		int resultCode = beforeVerifyCharge();
		// The listener is called once on each path, here with the failing base-check code and
		// before any submission.
		if (PayResultStatus.SDK_PAY_SUCCESS != resultCode) {
			mlistener.onPayResult(resultCode, mrequest.getString("uuid"),null);
			return;
		}
		
		//提交验证数据
		resultCode = this.requestCharge(mrequest);
		
		//处理回调
		mlistener.onPayResult(resultCode,  mrequest.getString("uuid"), null);
		log.info("XMPayService:verifyCharge result="+resultCode);
		log.info("XMPayService:verifyCharge  end ..."); 
	}


}
