/*
 * Fetches a channel's product list from the billing server, caches it per game-and-channel key in
 * the map BasePayProcess holds, and reports to the listener. The listener must be set through
 * setProductListener before requestProductList runs, because every path calls it. The request is
 * signed over the opcode, data, key, secret, tag and channel id. Those values go out as HTTP
 * headers and the data as a form body. The JSON reply becomes AppStoreProduct entries keyed by
 * goodsId. A cached map is reused unless it is empty or ten minutes have passed for that key.
 * Errors and a non-200 state report a failure code with a null map.
 */
package cyou.mrd.sdk.product;

import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.pay.BasePayProcess;
import cyou.mrd.sdk.util.SignUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductProcessImpl implements IProductProcess{

	private static Logger log = LoggerFactory.getLogger("PaySdk");
	/**
	 * When each cache key last sent a request; shared by every instance, so each channel keeps its
	 * own timer.
	 */
	private static ConcurrentHashMap<String, Long> lastSendTime = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Ten minutes in milliseconds, measured against lastSendTime for the key.
	 */
	private final static int TIME_RETRY = 600000;
	
	private IProductListener mlistener;
	
	@Override
	@SuppressWarnings("unchecked")
	public void requestProductList(int channelId) {
		// Cache key; e.g. game id 7 and channel 3 give "7-3". Both the product cache and
		// lastSendTime use it.
		String key = SdkConfig.getGameId() + "-" + channelId;
		String appkey=SdkConfig.getGameAppKey();
		String appsecret=SdkConfig.getGameAppSecret();
		int opcode=SdkConfig.BILLING_OP_PRODUCELIST;
		// Fixed tag that is both signed and sent as a header; the tag in the reply is only logged.
		int tag=255;
		
		String theData="{'appkey':'"+appkey+"'}";
		
		String theSign="";

	    try
	    {
	    	// The sign input is the plain concatenation in this order; if signing throws, theSign
	    	// stays empty and the request is still sent with it.
	    	theSign=SignUtil.createSign(opcode + theData + appkey + appsecret + tag + channelId);
	    	
	    	 if (log.isInfoEnabled()){
	 	      log.info("ProductProcessImpl requestProductList new,opcode:{},data:{},appkey:{},tag:{},sign:{}",opcode,theData,appkey, tag,theSign);
	 	    }
	    }
	    catch (Exception e)
	    {
	    	if (log.isErrorEnabled()){
		    	  log.error("ProductProcessImpl requestProductList create Sing error,opcode:{},data:{},appkey:{},tag:{}",opcode,theData,appkey, tag);
	    	}	
		    e.printStackTrace();
	    }

	    ConcurrentHashMap<String, ConcurrentHashMap<Integer, AppStoreProduct>> gameIdChannelId2Products = BasePayProcess.getGameIdChannelId2Products();

        // Creates an empty entry for a new key; putIfAbsent keeps the map of whichever thread
        // stores first.
        if (!gameIdChannelId2Products.containsKey(key)) {
        	gameIdChannelId2Products.putIfAbsent(key, new ConcurrentHashMap<Integer, AppStoreProduct>());
		}
        
        ConcurrentHashMap<Integer, AppStoreProduct> productMap = gameIdChannelId2Products.get(key);
        
        // Refetch when the cached map is empty or this channel's timer has passed 10 minutes;
        // otherwise the cached map is returned.
        if (null == productMap || 
        		productMap.size() == 0 || 
        		System.currentTimeMillis() - lastSendTime.getOrDefault(key, 0L) > TIME_RETRY) {
        	
        	// Stamped before the request, so a failed request still delays the next timed refetch
        	// by ten minutes, though an empty map still forces one.
        	lastSendTime.put(key, System.currentTimeMillis());
        	
        	if(null==productMap)
        	{
        		productMap = new ConcurrentHashMap<Integer, AppStoreProduct>();
        		gameIdChannelId2Products.put(key, new ConcurrentHashMap<Integer, AppStoreProduct>());
        	}

        	if (log.isInfoEnabled()) {
    			log.info("begin to send http request...");
    		}
        	
    		try
    	    {

    	      URL url=new URL(SdkConfig.BILLING_URL);  
    		  HttpURLConnection connection =(HttpURLConnection)url.openConnection();  
    		  
    		  // Protocol values go in request headers; only the data field is in the body.
    		  connection.setRequestProperty("opcode",String.valueOf(opcode));
    		  connection.setRequestProperty("appkey",appkey);
    		  connection.setRequestProperty("sign",theSign);
    		  connection.setRequestProperty("tag",String.valueOf(tag));
    		  connection.setRequestProperty("channelId",String.valueOf(channelId));
    		  
    		  connection.setConnectTimeout(SdkConfig.HTTP_CONNECT_TIME);
    		  connection.setReadTimeout(SdkConfig.HTTP_READ_TIME);
    		  connection.setRequestMethod("POST");  
    		  connection.setDoInput(true);  
    		  connection.setDoOutput(true);  
    		  
    		  // The form-style body data=... is written and closed before the reply is read.
    		  PrintWriter pw=new PrintWriter(connection.getOutputStream());
    		  pw.print("data="+theData);
    		  pw.flush();
    		  pw.close();
    		  
    		  StringBuffer sb=new StringBuffer();
    		  
    		  InputStream is =connection.getInputStream();
    		  InputStreamReader isr=new InputStreamReader(is,"UTF-8");
    		  BufferedReader br=new BufferedReader(isr);
    		  
    		  String in;
    		  // Lines are joined without separators before JSON parsing.
    		  while((in=br.readLine())!=null)
    		  {
    			  sb.append(in);
    		  }
    		  
    		  
    		  if (log.isInfoEnabled()){
    		      log.info("requestProductList new,return String:{}",sb.toString());
    		  }
    		  
    		  JSONObject jsonOb = JSONObject.fromObject(sb.toString());
    		  
    		  // getString throws when tag, opcode or state is missing, which lands in the catch
    		  // below as SDK_PRODUCT_HTTPEXCEPTION.
    		  String returnTag=jsonOb.getString("tag");
    		  String returnOpcode=jsonOb.getString("opcode");
    		  String returnState=jsonOb.getString("state");
    		  
    		  if (log.isInfoEnabled()) {
				log.info("requestProductList tag:{},opcode:{},returnState:{}", returnTag,returnOpcode,returnState);
    		  }
    		  
    		  // Only the exact string "200" counts as success.
    		  if(returnState.equals("200"))
    		  {
    			  JSONArray dataArray=jsonOb.getJSONArray("data");
    			  
    			  
    			  // Read into a new map that replaces the cached one once every entry is read, so a
    			  // failed response or a bad entry keeps the previous products.
    			  ConcurrentHashMap<Integer, AppStoreProduct> newProductMap = new ConcurrentHashMap<Integer, AppStoreProduct>();
    			  for(int i=0;i<dataArray.size();i++)
        		  {   				  
    				 
        			  JSONObject p =(JSONObject)dataArray.get(i);
        			  
        			  // Each entry needs all seven fields with usable types; one bad entry throws
        			  // and drops the whole refresh.
        			  int _goodsId=p.getInt("goodsId");
        			  String _goodsIcon=p.getString("goodsIcon");
        			  int _goodsNumber=p.getInt("goodsNumber");
        			  String _goodsPrice=p.getString("goodsPrice");
        			  String _goodsName=p.getString("goodsName");
        			  String _goodsRegisterId=p.getString("goodsRegisterId");
        			  String _goodsDescribe=p.getString("goodsDescribe");
        			  
        		      if (log.isInfoEnabled()){
        		    	  log.info("requestProductList:get new product:id:{},icon:{},num:{},price:{},name:{},desc:{}",_goodsId,_goodsIcon,_goodsNumber,_goodsPrice,_goodsName,_goodsDescribe);
        		    	  
        		      }  
        		      AppStoreProduct product = new AppStoreProduct(_goodsId, _goodsRegisterId, _goodsIcon, _goodsNumber, _goodsPrice, _goodsName, _goodsDescribe);
    				  // A repeated goodsId overwrites, so the last entry with that id wins.
    				  newProductMap.put(_goodsId, product);
        		  }
    			  // The local productMap now points to the fresh map, so the success report at the
    			  // end carries it.
    			  productMap = newProductMap;
    			  gameIdChannelId2Products.put(key, productMap);
    			  
    		  }
    		  else
    		  {
    			  // On failure the listener is told only of the failure.
    			  mlistener.onProductResult(ProductResultStatus.SDK_PRODUCT_FAIL, null);
    			  return;
    		  }
    		  
    		 }
    		 catch(Exception ex)
    		 {
    			 log.error("requestProductList error:", ex);
    			 // Connection, read and JSON errors all report one status with no map, and
    			 // lastSendTime keeps the new stamp.
    			 mlistener.onProductResult(ProductResultStatus.SDK_PRODUCT_HTTPEXCEPTION, null);
    			 return;
    		 }	 		 		  
        	
    		// Writes the shared map back after a successful request.
    		BasePayProcess.setGameIdChannelId2Products(gameIdChannelId2Products);
        }
        
        // productMap is not null here: it is either the cached map or the fresh one.
        log.info("requestProductList finished..ChannelId:{} products size:{} ", channelId, productMap.size());
        // Reports success with the refreshed or cached map.
        mlistener.onProductResult(ProductResultStatus.SDK_PRODUCT_SUCCESS, productMap);
	}

	
	@Override
	public void setProductListener(IProductListener listener) {
		// Replaces the listener for all later requests on this instance.
		mlistener=listener;	
	}
}
