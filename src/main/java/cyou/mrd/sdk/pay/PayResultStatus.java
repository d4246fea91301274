/*
 * Integer result codes passed to IPayListener.onPayResult. Zero is success, the negative values
 * mark failures, and 2 and 4 are further non-success codes. verifyCharge only proceeds on
 * SDK_PAY_SUCCESS, so every other constant ends verification.
 */
package cyou.mrd.sdk.pay;

public class PayResultStatus {

	public static final int SDK_PAY_SUCCESS = 0;

	public static final int SDK_PAYVERIFY_HTTPEXCEPTION = -98;

	public static final int SDK_PAY_INITIAL = -99;
	
	// 被计费返回认为失败的代码
	public static final int SDK_PAY_FAIL = -1;

	// 保存为填单状态的金额
	public static final int SDK_PAY_NEEDFILLUP = -2;

	// 被计费认为是重单，或是该流水的金额状态已经是已到账
	public static final int SDK_PAY_REPEAT = -3;

	// 不符合参数要求
	public static final int SDK_PAY_PARAM_ERROR = -4;
	//无实现IPayListener，无法返回支付结果
	public static final int SDK_PAY_NO_LISTENER = -5;
	/**订单号不匹配*/
	public static final int SDK_PAY_NOT_MATCHED = 2;
	/**
	 * sdk 支付获取产品列表错误
	 */
	public static final int SDK_PAY_PRODUCTLIST_ERROR=4;

}
