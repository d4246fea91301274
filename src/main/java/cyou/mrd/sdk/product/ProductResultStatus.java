/*
 * Return codes handed to IProductListener.onProductResult, one constant per outcome.
 */
package cyou.mrd.sdk.product;

public class ProductResultStatus {

	/*
	 * 0表示正确请求返回
	 */
	public static final int SDK_PRODUCT_SUCCESS = 0;
	/*
	 * 1表示参数不全
	 */
	public static final int SDK_PRODUCT_PARAM_ERROR = 1;
	/*
	 * 2表示网络异常
	 */
	public static final int SDK_PRODUCT_HTTPEXCEPTION = 2;
	/*
	 * 3表示SDK返回错误
	 */
	public static final int SDK_PRODUCT_FAIL = 3;
}
