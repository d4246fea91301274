package cyou.mrd.sdk.pay;

/**
 * IPayListener 作为支付接口调用后的响应回调类
 */
public interface IPayListener {
	
	/**
	 * 支付结果回调调用,接收参数
	 * @param ret 支付结果
	 * @param uuid 用户ID
	 * @param billingJsonData 计费返回数据
	 */
	public void onPayResult(int ret, String uuid, String billingJsonData);
	
	/**
	 * 使用SDK+计费调用支付充值-其充值数据从计费返回
	 * 使用SDK调用支付充值，完成后充值金币换金币数额从sdk返回，需在游戏中实现该方法
	 * @param addType 加币方式
	 * @param addCoinNum 加币金额
	 * @param currentVmNum 用户总币
	 * @param msg 传入msg
	 */
	public void onAddMoneyEvent(int addType, int addCoinNum,int currentVmNum,String msg);

}
