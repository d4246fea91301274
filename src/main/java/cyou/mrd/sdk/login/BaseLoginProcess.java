/*
 * Shared base for channel login flows. Subclasses store the request JSON in mRequest and the
 * listener in mlistener, then call sendBilling, which signs the request, POSTs it to the billing
 * URL and returns the raw response text. generateUuid builds the user id reported on success.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.util.SignUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLoginProcess implements ILoginProcess {

	protected static final Logger log = LoggerFactory.getLogger("LoginSdk");

	protected ILoginListener mlistener;
	/**
	 * Request JSON text; it is signed and posted as it stands, so it must be final before
	 * sendBilling runs.
	 */
	protected String mRequest;

	protected String sendBilling(int channelID) {
		String sign = null;
		try {
			// The signed string joins opcode, request, app key, app secret, tag and channel id in
			// this order, so changing the order changes the signature.
			String msgticket = SdkConfig.BILLING_OP_LOGIN + mRequest
					+ SdkConfig.BILLING_AppKey + SdkConfig.BILLING_AppSecret
					+ SdkConfig.BILLING_REQ_TAG + channelID;
			sign = SignUtil.createSign(msgticket);
			log.info(
					"BaseLoginProcess:login,create sign ok,opcode:{},appkey:{},appsecret:{},tag:{},sign:{}",
					new Object[] { SdkConfig.BILLING_OP_LOGIN,
							SdkConfig.BILLING_AppKey,
							"******",
							SdkConfig.BILLING_REQ_TAG, sign });
		} catch (Exception exception) {
			log.error(
					"BaseLoginProcess:login,create sign ok,opcode:{},appkey:{},appsecret:{},tag:{},sign:{}",
					new Object[] { SdkConfig.BILLING_OP_LOGIN,
							SdkConfig.BILLING_AppKey,
							"******",
							SdkConfig.BILLING_REQ_TAG, sign });
			// If signing fails, sign stays null and the method still goes on to the HTTP request.
			exception.printStackTrace();
		}
		try {
			URL url = new URL(SdkConfig.BILLING_URL);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setRequestProperty("opcode",
					String.valueOf(SdkConfig.BILLING_OP_LOGIN));
			urlConnection.setRequestProperty("appkey",
					SdkConfig.getGameAppKey());
			urlConnection.setRequestProperty("sign", sign);
			urlConnection.setRequestProperty("tag",
					String.valueOf(SdkConfig.BILLING_REQ_TAG));
			urlConnection.setRequestProperty("channelId",
					String.valueOf(channelID));
			urlConnection.setConnectTimeout(SdkConfig.HTTP_CONNECT_TIME);
			urlConnection.setReadTimeout(SdkConfig.HTTP_READ_TIME);

			urlConnection.setRequestMethod("POST");

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			PrintWriter out = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			log.debug("sending data to billing, channelId:{}", channelID);

			// The body is data= followed by the raw request JSON, written as UTF-8.
			out.print("data=" + this.mRequest);
			out.flush();
			out.close();

			StringBuffer sb = new StringBuffer();
			InputStream inputStream = urlConnection.getInputStream();

			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line = "";
			// Lines are joined without separators, so the returned text has no line breaks.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			log.info("BaseLoginProcess:login,billing return string:{}",
					sb.toString());

			return sb.toString();
		} catch (Exception exception) {
			log.error(
					"BaseLoginProcess:login,: request login error }",
					exception.getMessage());
			// Any connection, write or read failure gives the listener an HTTP exception result,
			// and the method returns null; callers take null as already reported.
			this.mlistener.onLoginResult(LoginResultStatus.SDK_LOGIN_HTTPEXCEPTION, null, null);
		}
		return null;
	}

	/**
	 * Joins channel id and user id with a hyphen, e.g. 12 and "u9" give "12-u9".
	 */
	protected String generateUuid(int channelId, String userId) {
		return channelId + "-" + userId;
	}
}
