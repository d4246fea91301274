/*
 * Verifies a charge on the QH channel by parsing the request JSON and running the base checks. It
 * then submits the request through requestCharge and reports the result code to the listener. The
 * overrides supply the channel name, numeric id and key that the base class uses.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

/**
 * QH渠道支付
 */
public class QHPayProcess extends BasePayProcess {

	
	@Override
	protected String getChannel() {
		return SdkConfig.getQHChannelName();
	}

	@Override
	protected int getChannelID() {
		// Integer.valueOf throws NumberFormatException when the configured id is not numeric.
		return Integer.valueOf(SdkConfig.getQHChannelId());
	}


	@Override
	protected String getKey() {
		return SdkConfig.getGameId()+"-"+SdkConfig.CHANNELID_QH;
	}

	@Override
	protected int getTag(String data) {
		return 255;
	}
	
	@Override
	public void setRequestData(String requestData) {
		log.info("QHPayProcess setRequestData:{}", requestData);
		// Must run before verifyCharge, which reads uuid from mrequest. A string that is not a
		// JSON object makes fromObject throw JSONException.
		mrequest = JSONObject.fromObject(requestData);
	}

	@Override
	public void verifyCharge() {
		log.info("QHPayService:verifyCharge  begin ...");
		//检查基础数据
		int resultCode = beforeVerifyCharge();
		// Either path calls the listener exactly once with the request's uuid, and a failed base
		// check skips requestCharge entirely.
		if (PayResultStatus.SDK_PAY_SUCCESS != resultCode) {
			mlistener.onPayResult(resultCode, mrequest.getString("uuid"),null);
			return;
		}
		
		//提交验证数据
		resultCode = this.requestCharge(mrequest);
		
		//处理回调
		mlistener.onPayResult(resultCode,  mrequest.getString("uuid"), null);
		log.info("QHPayService:verifyCharge result="+resultCode);
		log.info("QHPayService:verifyCharge  end ...");
	}


}
