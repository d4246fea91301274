/*
 * Listener that keeps the last result it receives, so the caller can read it through the getters
 * after doLogin returns. Each call overwrites all three values; before any call ret is 0 and both
 * strings are null.
 */
package cyou.mrd.sdk.login;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLoginListener implements ILoginListener {

	protected static Logger log = LoggerFactory.getLogger("LoginSdk");

	private int ret;
	private String uid;
	private String billingJsonData;

	@Override
	public void onLoginResult(int ret, String uid, String billingJsonData) {
		log.debug("DefaultLoginListener onLoginReult ret:" + ret);
		log.debug("DefaultLoginListener onLoginReult uid:" + uid);
		log.debug("DefaultLoginListener onLoginReult billingJsonData:"
				+ billingJsonData);
		this.ret = ret;
		this.uid = uid;
		this.billingJsonData = billingJsonData;
	}

	public int getRet() {
		return ret;
	}

	public String getUid() {
		return uid;
	}

	public String getBillingJsonData() {
		return billingJsonData;
	}
}
