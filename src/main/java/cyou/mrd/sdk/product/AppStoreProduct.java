/*
 * Holds one product from the billing product list, fixed once it is built. The channel's
 * goodsRegisterId is stored as productId. toString prints it back under the key goodsRegisterId,
 * and that is the line the example prints for each product.
 */
package cyou.mrd.sdk.product;

/**
 * 计费返回的商品，productId 为商品注册到渠道的 goodsRegisterId
 */
public class AppStoreProduct {

	private int goodsId;
	private String productId;
	private String goodsIcon;
	private int goodsNumber;
	private String goodsPrice;
	private String goodsName;
	private String goodsDescribe;

	public AppStoreProduct(int goodsId, String goodsRegisterId, String goodsIcon, int goodsNumber,
			String goodsPrice, String goodsName, String goodsDescribe) {
		this.goodsId = goodsId;
		this.productId = goodsRegisterId;
		this.goodsIcon = goodsIcon;
		this.goodsNumber = goodsNumber;
		this.goodsPrice = goodsPrice;
		this.goodsName = goodsName;
		this.goodsDescribe = goodsDescribe;
	}

	public String getProductId() {
		return productId;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	@Override
	public String toString() {
		// The output looks like JSON but leaves strings unquoted, so it is for display and not for
		// parsing.
		return "{goodsId:" + goodsId + ",goodsRegisterId:" + productId + ",goodsIcon:" + goodsIcon
				+ ",goodsNumber:" + goodsNumber + ",goodsPrice:" + goodsPrice + ",goodsName:" + goodsName
				+ ",goodsDescribe:" + goodsDescribe + "}";
	}
}
