/*
 * Sets up the SDK once at startup and then gives callers the login, pay and product processors
 * held by two static sub-SDK objects. Each getter delegates to one of these objects. init must run
 * before any getter, because loginSdk and paySdk are only assigned in init and stay null until
 * then.
 */
package cyou.mrd.sdk;

import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.login.ILoginProcess;
import cyou.mrd.sdk.login.LoginSdk;
import cyou.mrd.sdk.pay.IPayListener;
import cyou.mrd.sdk.pay.IPayProcess;
import cyou.mrd.sdk.pay.PaySdk;
import cyou.mrd.sdk.product.IProductProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDK的总控类，负责登陆子SDK、支付子SDK、其它子SDK的初始化。同时也提供各个子SDK的入口。
 *
 */
public class SdkRoot {
	
	private static final Logger log = LoggerFactory.getLogger(SdkRoot.class);
	//支付模块
	private static PaySdk paySdk;
	
	//登陆模块
	private static LoginSdk loginSdk;
	
	/*
	 * 初始化各子SDK
	 */
	public static void init(){
		log.info("SdkRoot begin to initialize...");
		
		try {
			// A failure while loading the config is logged and swallowed. The pay and login parts
			// are then still created, even though the settings were not read.
			SdkConfig.init();
			
		} catch (Exception e) {
			log.info("SdkRoot initialize sdk.config.xml exception...",e.getMessage());
			e.printStackTrace();
		}
		
		log.info("SdkRoot begin to initialize PaySdk Daemon Thread");
		paySdk = new PaySdk();
		PaySdk.startDaemon();
		
		loginSdk = new LoginSdk();
		
		
		log.info("SdkRoot initialize successfully!!!");
	}
	
	/**
	 * 获取登陆处理器
	 * @param channelId
	 * @return
	 */
	public static ILoginProcess getLoginProcessor(int channelId){
		// Whatever the login SDK returns for an unknown channelId is passed back unchanged.
		return loginSdk.getLoginProcessor(channelId);
	}
	
	/**
	 * 设置支付结果通知处理类
	 * @param channelId 渠道ID
	 * @param iPayListener 各个支付渠道实现的支付后续处理类
	 */
	public static void setPayListener(int channelId,Class<? extends IPayListener> iPayListener){
		paySdk.setPayListener(channelId, iPayListener);
	}

	/**
	 * 获取产品处理器
	 * @return
	 */
	public static IProductProcess getProductProcessor(){
		return paySdk.getProductProcessor();
	}
	
	/**
	 * 获取支付处理器
	 * @param channelId
	 * @return
	 */
	public static IPayProcess getPayProcessor(int channelId){
		return paySdk.getPayProcessor(channelId);
	}
	
}
