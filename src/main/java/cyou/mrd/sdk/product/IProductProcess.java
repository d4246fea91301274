package cyou.mrd.sdk.product;

/**
 * Fetches the product list for one channel and reports it to a listener.
 */
public interface IProductProcess {
	/**
	 * 请求商品列表 
	 */
	public void requestProductList(int channelId);

	/**
	 * 设置商品列表获取结果监听器
	 * @param listener 结果监听器
	 */
	public void setProductListener(IProductListener listener);
}
