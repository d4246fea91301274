package cyou.mrd.sdk.pay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultPayListener 作为支付接口调用后的默认响应回调类
 */
public class DefaultPayListener implements IPayListener{
	
	/**
	 * All pay listeners share the logger named "PaySdk".
	 */
	protected  static  Logger  log=LoggerFactory.getLogger("PaySdk");
	
	/**定义支付结果-cyou.mrd.sdk.pay.PayResultStatus*/
	private int ret;
	
	/**定义用户ID*/
	private String uuid;
	
	/**定义支付数据*/
	private String billingJsonData;

	/**
	 * 支付结果回调调用,接收参数
	 * @param ret 支付结果
	 * @param uuid 用户ID
	 * @param billingJsonData 计费返回数据
	 */
	@Override
	public void onPayResult(int ret, String uuid, String billingJsonData) {
		// Only the latest callback is kept; each new call overwrites the previous result, uuid and
		// data.
		this.ret = ret;
		this.uuid = uuid;
		this.billingJsonData = billingJsonData;
		log.info("Pay verify result is  ret   uuid   billingJsonData"+ret+"----"+uuid+"----"+billingJsonData);
	}

	/**
	 * 获取支付结果
	 */
	public int getRet() {
		return ret;
	}

	/**支付用户id*/
	public String getUuid() {
		return uuid;
	}

	/**计费返回数据*/
	public String getBillingJsonData() {
		return billingJsonData;
	}
	
	/**
	 * 使用SDK+计费调用支付充值-其充值数据从计费返回
	 * 使用SDK调用支付充值，完成后充值金币换金币数额从sdk返回，需在游戏中实现该方法
	 * @param addType 加币方式
	 * @param addCoinNum 加币金额
	 * @param currentVmNum 用户总币
	 * @param msg 传入msg
	 */
	@Override
	public void onAddMoneyEvent(int addType, int addCoinNum,int currentVmNum,String msg){
		// This default only logs; the game must override it to actually add coins.
		log.info("GameSever needs implement this method ,please go ahead!");
	}

}
