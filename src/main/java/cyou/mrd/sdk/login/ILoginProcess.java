package cyou.mrd.sdk.login;

/**
 * One login attempt per channel, driven in the order setRequestData, setLoginListener, doLogin.
 */
public interface ILoginProcess {
	/*
	*This function is used to transfer
	*request data to the Login module.
	*The whole process should be:
	*
	*setRequestData() -- setLoginListener()--doLogin() -- return
	*
	*the input 'request' is JSONObject String(UTF-8 String format), the Contents depend on the channel
	*/
	public void setRequestData(String request);
	
	public void setLoginListener(ILoginListener ilistener);
	
	
	/**
	 * Reports through the listener, so setLoginListener must be called before this.
	 */
	public void doLogin();
}
