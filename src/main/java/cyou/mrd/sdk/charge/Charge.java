/*
 * Mutable record of one recharge order: account, player, goods, receipt, billing result, progress
 * flags, times and resend count, each with a plain getter and setter. The two progress values are
 * stored as ints and also read as booleans, where only the value 1 counts as true.
 */
package cyou.mrd.sdk.charge;

import java.util.Date;

/**
 * 充值记录实体
 * 
 *
 */
public class Charge {
	/**客户充值ID*/
	private int id;
	/**充值ID*/
	private String uuid;
	/**账号ID*/
	private int accountId;
	/**角色ID*/
	private int playerId;
	/**客户端随机ID*/
	private String tid;
	/**商品ID*/
	private int goodsId;
	
	/**
	 * String product identifier kept alongside the int goodsId; this class does not tie the two
	 * together.
	 */
	private String productid;
	/**产品包交易凭证*/
	private String receipt;
	/**计费返回结果*/
	private int billingresult;
	/**处理充值订单执行情况*/
	private int addedImoneyState;
	/**
	 * Order-finishing progress read by isFinishOrder; it defaults to 0, so a new record reads as
	 * unfinished.
	 */
	private int finishOrderState;
	
	/**创建时间*/
	private Date createTime;
	/**最后更新时间*/
	private Date lastUpdateTime;
	/**渠道号*/
    private int channel;
	/**充值产生的元宝数量*/
	private int imoney;
    /**充值渠道*/
    private String callWay;
    
    /**充值失败的次数*/
    private int resendTimes;
    /**充值商品的价格*/
    private int goodPrice;
    private String accountName;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getAccountId() {
		return accountId;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public int getBillingresult() {
		return billingresult;
	}
	public void setBillingresult(int billingresult) {
		this.billingresult = billingresult;
	}
	/**
	 * True only when the stored state is exactly 1; 0, 2 or any other value reads as false.
	 */
	public boolean isAddedImoney() {
		return (addedImoneyState==1);
	}
	public void setAddedImoney(boolean addedImoney) {
		setAddedImoneyState(1);
	}
	/**
	 * Same rule as isAddedImoney: the order counts as finished only when finishOrderState is 1.
	 */
	public boolean isFinishOrder() {
		return (finishOrderState == 1);
	}
	public void setFinishOrder(boolean finishOrder) {
		setFinishOrderState(1);
	}
	/**
	 * Returns the raw state, which can hold values other than 0 and 1 when set through
	 * setAddedImoneyState.
	 */
	public int getAddedImoneyState() {
		return addedImoneyState;
	}
	public void setAddedImoneyState(int addedImoneyState) {
		this.addedImoneyState = addedImoneyState;
	}
	public int getFinishOrderState() {
		return finishOrderState;
	}
	public void setFinishOrderState(int finishOrderState) {
		this.finishOrderState = finishOrderState;
	}
	/**
	 * The Date is stored and returned as the same object reference, so changing that Date outside
	 * this record also changes the record.
	 */
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getImoney() {
		return imoney;
	}
	public void setImoney(int imoney) {
		this.imoney = imoney;
	}
	public String getCallWay() {
		return callWay;
	}
	public void setCallWay(String callWay) {
		this.callWay = callWay;
	}
	/**
	 * Nothing in this class increments the counter, so callers read it, add to it and set it back.
	 */
	public int getResendTimes() {
		return resendTimes;
	}
	public void setResendTimes(int resendTimes) {
		this.resendTimes = resendTimes;
	}
	public int getGoodPrice() {
		return goodPrice;
	}
	public void setGoodPrice(int goodPrice) {
		this.goodPrice = goodPrice;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
}
