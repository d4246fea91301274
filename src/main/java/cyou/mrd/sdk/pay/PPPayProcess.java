/*
 * Verifies a payment for CHANNELID_PP. It supplies name, fixed id, key and tag 255 to
 * BasePayProcess, then runs its pre-checks and the charge. setRequestData and the pay listener
 * must precede verifyCharge, which reads both directly.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class PPPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getPPChannelName();
	}

	@Override
	protected int getChannelID() {
		// The fixed id must match the one used in getKey.
		return SdkConfig.CHANNELID_PP;
	}

	@Override
	protected String getKey() {
		// The key is the game id, a dash and the fixed channel constant. For example, game id 5
		// with constant 100 gives "5-100".
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_PP).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("PPPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("PPPayProcess:verifyCharge  begin ...");

		// Any pre-check code other than SDK_PAY_SUCCESS goes to the listener unchanged, and the
		// charge is skipped.
		int result = beforeVerifyCharge();

		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("PPPayProcess:verifyCharge result=" + result);

		log.info("PPPayProcess:verifyCharge  end ...");
	}

}
