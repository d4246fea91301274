/*
 * Verifies a payment for its channel. It gives BasePayProcess the config name and id, a key built
 * from CHANNELID_JY, and tag 255, then runs the checks and the charge. setRequestData and the pay
 * listener must come before verifyCharge.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class JYPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getJIUYIChannelName();
	}

	@Override
	protected int getChannelID() {
		// new Integer parses the config string, so "6" gives 6, and a non-numeric value throws
		// NumberFormatException.
		return new Integer(SdkConfig.getJIUYIChannelId());
	}

	@Override
	protected String getKey() {
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_JY).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("JYPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("JYPayService:verifyCharge  begin ...");

		// Only SDK_PAY_SUCCESS continues to requestCharge. Other codes go to the listener at once
		// with the request's uuid.
		int result = beforeVerifyCharge();

		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("JYPayService:verifyCharge result=" + result);

		log.info("JYPayService:verifyCharge  end ...");
	}

}
