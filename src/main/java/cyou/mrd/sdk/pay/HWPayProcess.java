/*
 * Verifies a payment for its channel. It supplies name, config id, key and tag 0 to
 * BasePayProcess, runs its pre-checks, then requests the charge and reports the code to the pay
 * listener. The request and listener must be set before verifyCharge.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class HWPayProcess extends BasePayProcess{

	@Override
	protected String getChannel() {
		return SdkConfig.getHWChannelName();
	}

	@Override
	protected int getChannelID() {
		// The configured id is parsed as a decimal int, so "4" gives 4, and a non-numeric string
		// throws NumberFormatException.
		return new Integer(SdkConfig.getHWChannelId());
	}

	@Override
	protected String getKey() {
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_HW).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		// Tag 0, as in SogouPayProcess; the other processes return 255.
		return 0;
	}

	@Override
	public void setRequestData(String request) {
		log.info("HWPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("HWPayProcess verifyCharge beign ...");
		// A non-success pre-check result is sent to the listener and skips requestCharge. Both
		// paths pass null billing data.
		int result = beforeVerifyCharge();
		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);
		
		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);
		
		log.info("HWPayProcess:verifyCharge result={}", result);
		

		log.info("HWPayProcess verifyCharge end ...");
	}

}
