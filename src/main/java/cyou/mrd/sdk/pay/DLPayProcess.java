/*
 * Verifies a payment for its channel. The channel name and id come from config, and the key uses
 * the fixed CHANNELID_DL constant. BasePayProcess performs the pre-checks and the charge.
 * setRequestData and the pay listener must be called before verifyCharge.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.sdk.config.SdkConfig;

import net.sf.json.JSONObject;

public class DLPayProcess extends BasePayProcess {

	@Override
	protected String getChannel() {
		return SdkConfig.getDLChannelName();
	}

	@Override
	protected int getChannelID() {
		// The config string is parsed as a decimal int, so "8" gives 8, and anything non-numeric
		// throws NumberFormatException.
		return new Integer(SdkConfig.getDLChannelId());
	}

	@Override
	protected String getKey() {
		// The key is the game id, a dash and 3012, for example "10-3012".
		return new StringBuilder().append(SdkConfig.getGameId()).append("-").append(SdkConfig.CHANNELID_DL).toString();
	}

	@Override
	protected int getTag(String merchantId) {
		return 255;
	}

	@Override
	public void setRequestData(String request) {
		log.info("DLPayProcess setRequestData:{}", request);
		mrequest = JSONObject.fromObject(request);
	}

	@Override
	public void verifyCharge() {
		log.info("DLPayProcess verifyCharge beign ...");
		// Any result other than SDK_PAY_SUCCESS stops here and goes to the listener with the
		// request's uuid. Otherwise requestCharge decides the final code.
		int result = beforeVerifyCharge();
		if (PayResultStatus.SDK_PAY_SUCCESS != result) {
			mlistener.onPayResult(result, mrequest.getString("uuid"), null);
			return;
		}

		result = requestCharge(mrequest);

		// return data to client
		mlistener.onPayResult(result, mrequest.getString("uuid"), null);

		log.info("DLPayProcess:verifyCharge result={}", result);

		log.info("DLPayProcess verifyCharge end ...");
	}

}
