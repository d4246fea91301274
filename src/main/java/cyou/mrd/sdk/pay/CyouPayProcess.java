/*
 * Verifies a payment for the channel named in config. The id, key and constant tag go to
 * BasePayProcess, which runs pre-checks and the charge. setRequestData and the pay listener must
 * both precede verifyCharge.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class CyouPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getCYChannelName();
	}

	@Override
	protected int getChannelID() {
		// The configured id string is parsed to an int, so "3" gives 3, and a non-numeric value
		// throws NumberFormatException.
		return new Integer(SdkConfig.getCYChannelId());
	}

	@Override
	protected String getKey() {
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_CYOU).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("CYouPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("CYouPayService:verifyCharge  begin ...");

		// Only SDK_PAY_SUCCESS lets the charge proceed. Any other code is reported with the
		// request's uuid and null billing data.
		int result = beforeVerifyCharge();

		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("CYouPayService:verifyCharge result=" + result);

		log.info("CYouPayService:verifyCharge  end ...");
	}

}
