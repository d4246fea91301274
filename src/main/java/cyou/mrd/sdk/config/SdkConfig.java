/*
 * Holds SDK settings from sdk.config.xml. init copies billing operation codes, URLs, credentials
 * and HTTP timeouts into public static fields, overwriting their defaults in a fixed order, and
 * getters look up other keys in the loaded file on every call. The channel ID constants are fixed
 * in code. The getters need init to have run, because conf stays null until then and any earlier
 * call throws NullPointerException. The file is read only once per class load.
 */
package cyou.mrd.sdk.config;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * SDK配置参数
 * 
 */

public class SdkConfig {

	private static Logger log = LoggerFactory.getLogger("ServerSdk");
	/**
	 * These constants are not loaded from the file; init and the getters never touch them.
	 */
	public final static int CHANNELID_CYOU = 1001;
	public final static int CHANNELID_APP_CHN = 2001;
	public final static int CHANNELID_AIBEI = 2002;
	public final static int CHANNELID_ANDROID = 3001;
	public final static int CHANNELID_UC = 3002;
	public final static int CHANNELID_PP = 3003;
	public final static int CHANNELID_XM = 3004;
	public final static int CHANNELID_QH = 3005;
	public final static int CHANNELID_JY = 3006;
	public final static int CHANNELID_DK = 3007;
	public final static int CHANNELID_WD = 3008;
	public final static int CHANNELID_TBT = 3009;
	public final static int CHANNELID_AZ = 3010;
	public final static int CHANNELID_OP = 3011;
	/**
	 * Values are not in declaration order (HW is 3014, SG 3013, DL 3012), so match these by value
	 * rather than by position.
	 */
	public final static int CHANNELID_HW = 3014;
	public final static int CHANNELID_SG = 3013;
    public final static int CHANNELID_DL = 3012;
	
	
	/**
	 * Defaults that last only until init, which replaces each op code with the parsed value of its
	 * billing.billing_op_* key.
	 */
	public static int BILLING_OP_LOGIN = 1000;
	public static int BILLING_OP_PRODUCELIST = 1006;
	public static int BILLING_OP_VERIFY = 2008;
	public static int BILLING_OP_FINISH = 2009;
	/**
	 * init replaces this with billing.billing_verify_url; if that key is missing, the field
	 * becomes null rather than keeping this default.
	 */
	public static String BILLING_VERIFY_URL = "http://billing.example/billing";
	/**
	 * Null until init sets them from the billing section; they stay null if the keys are absent.
	 */
	public static String BILLING_URL = null;
	public static String BILLING_AppKey = null;
	public static String BILLING_AppSecret = null;
	/**
	 * 0xff is 255; init does not change it.
	 */
	public static int BILLING_REQ_TAG = 0xff;
	
	/**
	 * Default kept until init parses billing.billing_http_connect_time into it; no unit is applied
	 * in this class.
	 */
	public static int HTTP_CONNECT_TIME = 3000;
	
	public static int HTTP_READ_TIME = 30000;
	
	/**是否调试模式*/
	public static String isDebugMode = null;
	
	// 配置文件对象
	private static XMLConfiguration conf = null;

	/**
	 * 读取配置文件信息
	 * 
	 * @throws ConfigurationException
	 */
	public static void init() throws ConfigurationException {

		if (conf != null)
			return;
		// conf is assigned before the setters run, so if one of them throws, later init calls
		// return at once and the remaining fields keep their defaults.
		conf = new XMLConfiguration("sdk.config.xml");
		// Each op-code setter uses Integer.parseInt, which throws NumberFormatException for a
		// missing or non-numeric value. That unchecked exception leaves init without reaching the
		// later setters.
		setBillingOPLogin();
		setBillingOPProductList();
		setBillingOPVerify();
		
		//完成订单
		setBillingOPFinish();
		setBillingVerifyUrl();
		setBillingUrl();
		setBillingAppKey();
		setBillingAppSecret();
		
		setBillingHttpConnectTime();
		
		setBillingHttpReadTime();
	}

	///////////////////////game/////////////////////
	/**
	 * 游戏id
	 * @return
	 */
	public static String getGameId() {
		// Like the other getters below, this reads conf on each call and returns null for a
		// missing key.
		return conf.getString("game.gameid");
	}

	/**
	 * 游戏是否是开发测试模式
	 * @return
	 */
	public static String getIsDebugMode(){
		return conf.getString("game.isDebugMode");
	}
	
	//版本号
	public static String getVersion(){
		return conf.getString("game.version");
	}
	//区服名称
	public static String getAreaName(){
		return conf.getString("game.areaName");
	}
	//区服ID
	public static String getAreaId(){
		return conf.getString("game.areaId");
	}
	
	/**
	 * 设置计费分配appkey
	 */
	private static void setBillingAppKey() {
		// The key and secret are copied once; this class never reloads conf, so later edits to the
		// file are not seen here.
		BILLING_AppKey = conf.getString("billing.appkey");
	}

	/**
	 * 设置计费分配appsecret
	 */
	private static void setBillingAppSecret() {
		BILLING_AppSecret = conf.getString("billing.appsecret");
	}

	/**
	 * 设置计费分配Url
	 */
	private static void setBillingUrl() {
		BILLING_URL = conf.getString("billing.billing_url");
	}
	
	/**
	 * 设置校验充值订单Url
	 */
	private static void setBillingVerifyUrl() {
		BILLING_VERIFY_URL = conf.getString("billing.billing_verify_url");
	}
	
	/**
	 * 返回测试中计费appkey
	 * 
	 * @return
	 */
	public static String getBillingTestAppKey() {
		// The test_* getters read keys separate from the live ones; nothing in this class chooses
		// between test and live values.
		return conf.getString("billing.test_appkey");
	}

	/**
	 * 返回测试中计费appsecret
	 * 
	 * @return
	 */
	public static String getBillingTestAppSecret() {
		return conf.getString("billing.test_appsecret");
	}

	public static String getBillingTestUrl() {
		return conf.getString("billing.test_billing_url");
	}

	/**
	 * 返回正式计费的Url
	 * 
	 * @return
	 */
	public static String getBillingUrl() {
		// Reads the same key that setBillingUrl copied into BILLING_URL, so it matches that field
		// unless the field is reassigned.
		return conf.getString("billing.billing_url");
	}

	/**
	 * 获取计费分配完成订单 操作指令
	 */
	private static void setBillingOPFinish() {
		// Example: a value of "2009" parses to 2009, while " 2009" with a leading space or an
		// empty value throws NumberFormatException.
		String operation = conf.getString("billing.billing_op_finish");
		BILLING_OP_FINISH = Integer.parseInt(operation);
	}

	/**
	 * 获取计费分配校验订单 操作指令
	 */
	private static void setBillingOPVerify() {
		String operation = conf.getString("billing.billing_op_verify");
		BILLING_OP_VERIFY = Integer.parseInt(operation);
	}

	/**
	 * 获取计费分配产品列表 操作指令
	 */
	private static void setBillingOPProductList() {
		String operation = conf.getString("billing.billing_op_productlist");
		BILLING_OP_PRODUCELIST = Integer.parseInt(operation);
	}

	/**
	 * 获取计费分配登录 操作指令
	 */
	private static void setBillingOPLogin() {
		String operation = conf.getString("billing.billing_op_login");
		BILLING_OP_LOGIN = Integer.parseInt(operation);
	}

	/**
	 * 获取CY 渠道名称
	 * @return
	 */
	public static String getCYChannelName() {
		// Channel getters return the raw string, so a caller comparing with the int constants
		// above has to parse it first.
		return conf.getString("channel.cyou.channelname");
	}
	/**
	 * 获取CY 渠道号
	 * @return
	 */
	public static String getCYChannelId() {
		return conf.getString("channel.cyou.channelid");
	}
	/**
	 * 获取CY 渠道appid
	 * @return
	 */
	public static String getCYAppId() {
		return conf.getString("channel.cyou.appid");
	}
	/**
	 * 获取CY 渠道CYAppKey
	 * @return
	 */
	public static String getCYAppKey() {
		return conf.getString("channel.cyou.appkey");
	}
	/**
	 * 获取CY 渠道appsecret
	 * @return
	 */
	public static String getCYAppSecret(){
		return conf.getString("channel.cyou.appsecret");
	}
	/**
	 * 获取AZ 渠道名称
	 * @return
	 */
	public static String getAZChannelName(){
		return conf.getString("channel.anzhi.channelname");
	}
	/**
	 * 获取AZ 渠道号
	 * @return
	 */
	public static String getAZChannelId(){
		return conf.getString("channel.anzhi.channelid");
	}
	/**
	 * 获取AZ 渠道appid
	 * @return
	 */
	public static String getAZAppId(){
		return conf.getString("channel.anzhi.appid");
	}

	/**
	 * 获取AZ 渠道appkey
	 * @return
	 */
	public static String getAZAppKey(){
		return conf.getString("channel.anzhi.appkey");
	}
	
	
	/**
	 * 获取AZ 渠道appsecret
	 * @return
	 */
	public static String getAZAppSecret(){
		return conf.getString("channel.anzhi.appsecret");
	}

	/**
	 * 获取久邑 渠道号
	 * @return
	 */
	public static String getJIUYIChannelId(){
		return conf.getString("channel.jiuyi.channelid");
	}
	/**
	 * 获取久邑 渠道名
	 * @return
	 */
	public static String getJIUYIChannelName(){
		return conf.getString("channel.jiuyi.channelname");
	}
	/**
	 * 获取久邑 渠道appid
	 * @return
	 */
	public static String getJIUYIAppId(){
		return conf.getString("channel.jiuyi.appid");
	}
	/**
	 * 获取久邑 渠道appkey
	 * @return
	 */
	public static String getJIUYIAppKey(){
		return conf.getString("channel.jiuyi.appkey");
	}
	/**
	 * 获取久邑 渠道appsecret
	 * @return
	 */
	public static String getJIUYIAppSecret(){
		return conf.getString("channel.jiuyi.appsecret");
	}
	
	
	public static String getDKChannelId(){
		return conf.getString("channel.dk.channelid");
	}
	
	public static String getDKChannelName(){
		return conf.getString("channel.dk.channelname");
	}
	
	public static String getDKAppId(){
		return conf.getString("channel.dk.appid");
	}
	
	public static String getDKAppKey(){
		return conf.getString("channel.dk.appkey");
	}
	
	public static String getDKAppSecret(){
		return conf.getString("channel.dk.appsecret");
	}
	
	
	public static String getOPChannelId(){
		return conf.getString("channel.oppo.channelid");
	}
	
	public static String getOPChannelName(){
		return conf.getString("channel.oppo.channelname");
	}
	
	public static String getOPAppId(){
		return conf.getString("channel.oppo.appid");
	}
	
	public static String getOPAppKey(){
		return conf.getString("channel.oppo.appkey");
	}
	
	public static String getOPAppSecret(){
		return conf.getString("channel.oppo.appsecret");
	}
	
	
	
	
	//奇虎
	public static String getQHChannelId(){
		return conf.getString("channel.qihu.channelid");
	}
	
	public static String getQHChannelName(){
		return conf.getString("channel.qihu.channelname");
	}
	
	public static String getQHAppId(){
		return conf.getString("channel.qihu.appid");
	}
	
	public static String getQHAppKey(){
		return conf.getString("channel.qihu.appkey");
	}
	
	public static String getQHAppSecret(){
		return conf.getString("channel.qihu.appsecret");
	}
	
	
	
		
	/**
	 * 获取UC 渠道号
	 * @return
	 */
	public static int getUCChannelId(){
		// Unlike the other channel getters, this returns an int. new Integer parses the string and
		// the result is unboxed, so a missing or non-numeric value throws NumberFormatException
		// instead of returning null.
		return new Integer(conf.getString("channel.uc.channelid"));
	}
	/**
	 * 获取UC 渠道名称
	 * @return
	 */
	public static String getUCChannelName(){
		return conf.getString("channel.uc.channelname");
	}
	/**
	 * 获取UC 渠道appid
	 * @return
	 */
	public static String getUCAppId(){
		return conf.getString("channel.uc.appid");
	}
	/**
	 * 获取UC 渠道appkey
	 * @return
	 */
	public static String getUCAppKey(){
		return conf.getString("channel.uc.appkey");
	}
	/**
	 * 获取UC 渠道gameid
	 * @return
	 */
	public static String getUCGameId(){
		return conf.getString("channel.uc.gameid");
	}
	/**
	 * 获取UC 渠道serverid
	 * @return
	 */
	public static String getUCServerId(){
		return conf.getString("channel.uc.serverid");
	}
	/**
	 * 获取UC 渠道号
	 * @return
	 */
	public static String getUCChannelIdUC(){
		// A second channel-number key in the same section, returned as a raw string and separate
		// from getUCChannelId.
		return conf.getString("channel.uc.channelIdUC");
	}
	
	/**
	 * 获取UC 渠道appsecret
	 * @return
	 */
	public static String getUCAppSecret(){
		return conf.getString("channel.uc.appsecret");
	}
	
	
	
	public static String getWDChannelId(){
		return conf.getString("channel.wd.channelid");
	}
	
	public static String getWDChannelName(){
		return conf.getString("channel.wd.channelname");
	}
	
	public static String getWDAppId(){
		return conf.getString("channel.wd.appid");
	}
	
	public static String getWDAppKey(){
		return conf.getString("channel.wd.appkey");
	}
	
	public static String getWDAppSecret(){
		return conf.getString("channel.wd.appsecret");
	}
	
	
	
	public static String getXMChannelId(){
		return conf.getString("channel.xiaomi.channelid");
	}
	
	public static String getXMChannelName(){
		return conf.getString("channel.xiaomi.channelname");
	}
	
	public static String getXMAppId(){
		return conf.getString("channel.xiaomi.appid");
	}
	
	public static String getXMAppKey(){
		return conf.getString("channel.xiaomi.appkey");
	}
	
	public static String getXMAppSecret(){
		return conf.getString("channel.xiaomi.appsecret");
	}
	
	
	/**
	 * Public, so it can be called again after init to re-read the timeout from the loaded file. It
	 * throws like the op-code setters on a missing or non-numeric value, and throws
	 * NullPointerException if init has not run.
	 */
	public static void setBillingHttpConnectTime() {
		HTTP_CONNECT_TIME = Integer.parseInt(conf.getString("billing.billing_http_connect_time"));
	}
	
	
	public static void setBillingHttpReadTime() {
		// As the last step of init, this is skipped when an earlier setter throws, and the default
		// of 30000 then stays.
		HTTP_READ_TIME = Integer.parseInt(conf.getString("billing.billing_http_read_time"));
	}
	
	
	/**
	 * 获取默认的游戏 appkey
	 * @return
	 */
	public static String getGameAppKey(){
		return conf.getString("game.appkey");
	}

	/**
	 * 获取默认的游戏 appsecret
	 * @return
	 */
	public static String getGameAppSecret(){
		return conf.getString("game.appsecret");
	}
	
	/**
	 * 获取搜狗 appsecret 
	 * @return
	 */
	public static String getSougoAppsecret(){
		return conf.getString("channel.sogou.appsecret");
	}
	
	
	/**
	 * 获取搜狗 gid 
	 * @return
	 */
	public static String getSogoGid(){
		return conf.getString("channel.sogou.gid");
	}
	
	 /**
     * 获取当乐 渠道名称
     * @return
     */
    public static String getDLChannelName() {
        return conf.getString("channel.dangle.channelname");
    }
    /**
     * 获取当乐 渠道号
     * @return
     */
    public static String getDLChannelId() {
        return conf.getString("channel.dangle.channelid");
    }
    
	/**
     * 获取华为渠道名称
     * @return
     */
    public static String getHWChannelName() {
        return conf.getString("channel.huawei.channelname");
    }
    /**
     * 获取华为渠道号
     * @return
     */
    public static String getHWChannelId() {
        return conf.getString("channel.huawei.channelid");
    }
    
    public static String getSGChannelName() {
        return conf.getString("channel.sogou.channelname");
    }
    
    public static String getABChannelName() {
        return conf.getString("channel.aibei.channelname");
    }
    
    public static String getPPChannelName() {
        return conf.getString("channel.pp.channelname");
    }
	/**
	 * Manual check that loads the file once into a separate instance, which is read and thrown
	 * away. It then runs init and prints the game id and BILLING_REQ_TAG; the tag prints 255
	 * because init never sets it.
	 */
	public static void main(String[] args) throws ConfigurationException{
		XMLConfiguration conf = new XMLConfiguration("sdk.config.xml");
		conf.getString("game.gameid");
		SdkConfig.init();
		System.out.println("gameid:" + SdkConfig.getGameId());
		System.out.println("billingAppkey:" + SdkConfig.BILLING_REQ_TAG);
	}

}
