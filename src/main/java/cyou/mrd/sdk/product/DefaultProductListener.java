/*
 * Listener that keeps whichever map was last passed to onProductResult and ignores the return
 * code, so a failure report from ProductProcessImpl sets it to null.
 */
package cyou.mrd.sdk.product;

import java.util.concurrent.ConcurrentHashMap;

public class DefaultProductListener implements IProductListener {
	
	private ConcurrentHashMap<Integer, AppStoreProduct> productMap;
	
	/**
	 * @param returnCode 
	 * 0表示正确请求返回，1表示参数不全，2表示网络异常，3表示SDK返回错误
	 * @param map 以goodsId为KEY，值为AppStoreProduct
	 */
	@Override
	public void onProductResult(int returnCode, ConcurrentHashMap<Integer, AppStoreProduct> map) {
	    this.productMap=map;
	}

	public ConcurrentHashMap<Integer, AppStoreProduct> getProductMap() {
		return productMap;
	}
}
