/*
 * Verifies a payment for its channel by giving BasePayProcess a name, id, key and tag, then
 * running the inherited pre-checks and requestCharge. The request data and pay listener must be
 * set before verifyCharge, since both are dereferenced there.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class AZPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getAZChannelName();
	}

	@Override
	protected int getChannelID() {
		// new Integer parses the configured string as a decimal int, so "12" gives 12, and a
		// non-numeric value throws NumberFormatException.
		return new Integer(SdkConfig.getAZChannelId());
	}

	@Override
	protected String getKey() {
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_AZ).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("AZPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("AZPayService:verifyCharge  begin ...");

		// Any code other than SDK_PAY_SUCCESS is passed straight to the listener, and the charge
		// is not requested.
		int result = beforeVerifyCharge();

		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("AZPayService:verifyCharge result=" + result);

		log.info("AZPayService:verifyCharge  end ...");
	}

}
