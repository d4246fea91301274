/*
 * Verifies a payment for CHANNELID_AIBEI. It supplies channel name, id, key and tag to
 * BasePayProcess, then runs its pre-checks and the charge. setRequestData and the pay listener
 * must both be set before verifyCharge, which reads mrequest and mlistener directly.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class ABPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getABChannelName();
	}

	@Override
	protected int getChannelID() {
		// The channel id is fixed here rather than read from sdk.config.xml, and it must match the
		// one in getKey.
		return SdkConfig.CHANNELID_AIBEI;
	}

	@Override
	protected String getKey() {
		// The key is the game id, a dash and the fixed channel constant. For example, game id 5
		// with a constant of 100 gives "5-100".
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_AIBEI).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		// merchantId is ignored, so every request gets tag 255.
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("ABPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("ABPayProcess:verifyCharge  begin ...");

		// A non-success code from beforeVerifyCharge goes to the listener unchanged, and
		// requestCharge is skipped. On both paths the listener gets the request's uuid and null
		// billing data.
		int result = beforeVerifyCharge();

		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("ABPayProcess:verifyCharge result=" + result);

		log.info("ABPayProcess:verifyCharge  end ...");
	}

}
