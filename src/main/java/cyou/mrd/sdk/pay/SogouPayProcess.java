/*
 * Verifies a charge on the Sogou channel. setRequestData parses the request into mrequest, and
 * verifyCharge then runs the base checks, submits the request through requestCharge and passes the
 * result code and uuid to the listener.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

/**
 * 搜狗
 */
public class SogouPayProcess extends BasePayProcess {

	
	@Override
	protected String getChannel() {
		return SdkConfig.getSGChannelName();
	}

	@Override
	protected int getChannelID() {
		// The channel id is fixed here instead of being read from sdk.config.xml.
		return SdkConfig.CHANNELID_SG;
	}


	@Override
	protected String getKey() {
		return SdkConfig.getGameId()+"-"+SdkConfig.CHANNELID_SG;
	}

	@Override
	protected int getTag(String data) {
		// Returns 0 whatever data holds, unlike the 255 returned by the QH, UC, WD and XM
		// handlers.
		return 0;
	}
	
	@Override
	public void setRequestData(String requestData) {
		log.info("SogouPayProcess setRequestData:{}", requestData);
		mrequest = JSONObject.fromObject(requestData);
	}

	@Override
	public void verifyCharge() {
		log.info("SogouPayProcess verifyCharge beign ...");
		//检查基础数据
		int resultCode = beforeVerifyCharge();
		// On a failed base check the listener still gets the code, and the method returns before
		// anything is submitted.
		if (PayResultStatus.SDK_PAY_SUCCESS != resultCode) {
			mlistener.onPayResult(resultCode, mrequest.getString("uuid"),null);
			return;
		}
		
		//提交验证数据
		resultCode = this.requestCharge(mrequest);
		
		//处理回调
		mlistener.onPayResult(resultCode,  mrequest.getString("uuid"), null);
		// Logs the code from requestCharge, not the one from the base check, because failures
		// return before this line.
		log.info("SogouPayProcess:verifyCharge result={}",resultCode);
		log.info("SogouPayProcess verifyCharge end ..."); 
	}


}
