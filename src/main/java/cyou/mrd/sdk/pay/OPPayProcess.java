/*
 * Verifies a payment for its channel. It passes the config name and id, a key from CHANNELID_OP
 * and tag 255 to BasePayProcess, which checks and charges. The request and pay listener must be
 * set before verifyCharge.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class OPPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getOPChannelName();
	}

	@Override
	protected int getChannelID() {
		// Integer.valueOf parses the config string and the result is unboxed to int, so "9" gives
		// 9, and non-numeric text throws NumberFormatException.
		return Integer.valueOf(SdkConfig.getOPChannelId());
	}

	@Override
	protected String getKey() {
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_OP).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("OPPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("OPPayService:verifyCharge  begin ...");

		// A pre-check code other than SDK_PAY_SUCCESS is reported and ends the call before
		// requestCharge.
		int result = beforeVerifyCharge();

		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("OPPayService:verifyCharge result=" + result);

		log.info("OPPayService:verifyCharge  end ...");
	}

}
