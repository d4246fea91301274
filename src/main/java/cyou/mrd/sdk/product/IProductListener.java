package cyou.mrd.sdk.product;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Callback that receives the outcome of a product list request.
 */
public interface IProductListener {
	/**
	 * @param returnCode 
	 * 0表示正确请求返回，1表示参数不全，2表示网络异常，3表示SDK返回错误
	 * @param map 以goodsId为KEY，值为AppStoreProduct
	 */
	public void onProductResult(int returnCode,ConcurrentHashMap<Integer, AppStoreProduct> map);
}
