package cyou.mrd.sdk.login;

/**
 * Receives the single outcome of one doLogin call.
 */
public interface ILoginListener {
	/**
	 * Callback function after finishing login processing.
	 * @param ret login result, as defined in LoginResultStatus.
	 * @param openId user unique id after logging in
	 * @param backupData extra login-in information.
	 */
	public void onLoginResult(int ret, String openId, String backupData);
}
