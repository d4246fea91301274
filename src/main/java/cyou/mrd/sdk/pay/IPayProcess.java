package cyou.mrd.sdk.pay;

import net.sf.json.JSONObject;

/**
 * IPayProcess 作为支付接口调用的类
 */
public interface IPayProcess {
	
	/**
	 * 支付接口数据设置
	 * @param request 支付接口传入的数据
	 */
	public void setRequestData(String request);
	
	/**
	 * 增加接口响应调用类
	 * @param listener
	 */
	public void setPayListener(IPayListener listener);
	
	/**
	 * 支付验证
	 */
	public void verifyCharge();

	/**
	 * 向计费验证订单并记录充值
	 * @param chargeRequestParam 经 verifyCharge 校验后的支付数据
	 * @return 支付结果-cyou.mrd.sdk.pay.PayResultStatus
	 */
	public int requestCharge(JSONObject chargeRequestParam);
}
