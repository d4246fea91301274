package cyou.mrd.sdk.login;

/**
 * Result codes passed to ILoginListener.onLoginResult.
 */
public class LoginResultStatus {
	public static final int SDK_LOGIN_SUCCESS = 0; //login success
	public static final int SDK_LOGIN_PARAM_ERROR = 1;	// parameter error: such as wrong userip, such as wrong deviceid
	public static final int SDK_LOGIN_HTTPEXCEPTION = 2;	//http exception
	public static final int SDK_LOGIN_FAIL = 3; //login fail for other reason
	/**
	 * Compared as a string against the billing reply's state field.
	 */
	public static final String BILLING_SUCCESS = "200"; //return string success code
	
}
