/*
 * Verifies a payment for CHANNELID_DK. It supplies name, fixed id, key and tag to BasePayProcess
 * and runs its checks, then requestCharge. The request and the pay listener must be set before
 * verifyCharge, which uses mrequest and mlistener without null checks.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class DKPayProcess extends BasePayProcess {

	@Override
	public void setRequestData(String request) {
		log.info("DKPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("DKPayProcess verifyCharge beign ...");
		// A failed pre-check is returned to the listener unchanged, and requestCharge is then
		// skipped.
		int result = beforeVerifyCharge();
		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("DKPayService:verifyCharge result=" + result);
		log.info("DKPayProcess verifyCharge end ...");
	}

	@Override
	protected String getChannel() {
		return SdkConfig.getDKChannelName();

	}

	@Override
	protected int getChannelID() {
		// The fixed id must match the one used in getKey.
		return SdkConfig.CHANNELID_DK;
	}

	/**
	 * merchantId is not used, so the tag is always 255.
	 */
	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	protected String getKey() {
		// The key joins the game id and the fixed channel constant with a dash.
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_DK).toString();
	}
}
