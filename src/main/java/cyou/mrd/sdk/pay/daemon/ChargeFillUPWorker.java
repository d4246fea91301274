/*
 * Runnable that pushes stuck charge records forward in two steps. Charges whose in-game currency
 * has not been added are verified again through their channel's pay processor. Charges whose
 * currency was added but whose order is not finished get a finish-order request. Each run loads at
 * most twenty rows of each kind, takes only rows untouched for more than 15 seconds and not marked
 * SDK_PAY_FAIL, and handles the first list before the second. A per-charge backoff looked up by
 * resendTimes delays each new verification, and a busy flag makes an overlapping run on the same
 * instance return at once.
 */
package cyou.mrd.sdk.pay.daemon;

import cyou.mrd.Platform;
import cyou.mrd.sdk.SdkRoot;
import cyou.mrd.sdk.charge.Charge;
import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.pay.BasePayProcess;
import cyou.mrd.sdk.pay.IPayProcess;
import cyou.mrd.sdk.pay.PayResultStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 充值工作线程中的类
 */
public class ChargeFillUPWorker implements Runnable {

	/**
	 * Sent as callWay in every verification payload that makeJsonData builds.
	 */
	public final static String CALL_WAY_DAEMON = "daemon";

	/** 日志 */
	private static Logger log = LoggerFactory.getLogger("PaySdk");

	/**
	 * 正在执行标识
	 */
	private boolean isChargeFillUpWorking = false;

	/**
	 * 每次执行使用时间
	 */
	private long fillupWorkUseTime = 0;
	/**
	 * Time in ms that the finish-order loop took in the last run, logged after that loop.
	 */
	private long finishOrderWorkUseTime = 0;

	/**
	 * 每次执行查询数量
	 */
	private int chargeFillupSize = 20;
	/**
	 * Row limits for the two queries, each run from offset 0.
	 */
	private int chargeFinishOrderSize = 20;

	/**
	 * Minimum seconds since lastUpdateTime before a charge is verified again, looked up by its
	 * resendTimes; with 20 entries, index 5 needs 20 s, and a resendTimes of 25 is clamped to
	 * index 19 and needs 1200 s.
	 */
	private int[] intervalSeconds = { 2, 2, 2, 2, 2, 20, 20, 30, 60, 100, 100,200, 300, 400, 500, 900, 1200, 1200, 1200, 1200, };
	
	@Override
	public void run() {
		try {
			// A run that starts while another is still working on this instance only logs and
			// leaves; the finally block clears the flag even when the work throws.
			if (isChargeFillUpWorking) {
				log.info("[ChargeFillUpWorker] ChargeFillUpWorker run block! use time[{}ms].", fillupWorkUseTime);
				return;
			}
			isChargeFillUpWorking = true;

			// Reset at the start of a run, so a run skipped during this pass logs 0 until the
			// first loop ends.
			fillupWorkUseTime = 0;

			//未加金币的（addedImoneyState=0）充值认为没完成，需要继续轮询。
			List<Charge> chargeNeedFillupList = Platform.getEntityManager().
					limitQuery(Charge.class, "from Charge where addedImoneyState = 0 "
							+ "and time_to_sec(timediff(?, lastUpdateTime)) > 15 "
							+ "and billingresult != ? ",
							0, chargeFillupSize, new Date(), PayResultStatus.SDK_PAY_FAIL);
			
			//获取，已加游戏币（addedImoneyState=1）但是没finish订单(finishOrderState=0)的充值
			List<Charge> chargeNeedFinishOrderList = Platform.getEntityManager().limitQuery(
					Charge.class, "from Charge where finishOrderState = 0 "
							+ "and addedImoneyState = 1 "
							+ "and time_to_sec(timediff(?, lastUpdateTime)) > 15 "
							+ "and billingresult != ?",
							0, chargeFinishOrderSize, new Date(), PayResultStatus.SDK_PAY_FAIL);

			if (chargeNeedFillupList.size() > 20) {
				log.info("[ChargeFillUpWorker] chargeNeedFillupList size too long! size[{}].", chargeNeedFillupList.size());
			}
			
			if (chargeNeedFinishOrderList.size() > 20) {
				log.info("[ChargeFillUpWorker] chargeNeedFinishOrderList size too long! size[{}].", chargeNeedFinishOrderList.size());
			}

			// One start time for the whole first loop, so each charge's wait is measured up to the
			// moment the loop began, not up to when that charge is reached.
			long workStartTime = System.currentTimeMillis();

			// fillup
			
			for (int index = 0, size = chargeNeedFillupList.size(); index < size; index++) {
				
				Charge charge = chargeNeedFillupList.get(index);
				
				int resendTimes = charge.getResendTimes();
				long lastUpdateTime=charge.getLastUpdateTime().getTime();

				
				SimpleDateFormat   format   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");

				String lastUpdateTimeStr=format.format(lastUpdateTime);
				
				log.info("Resend info: OrderId[{}],resendTimes[{}],lastUpdateTime[{}]",charge.getTid(),resendTimes,lastUpdateTimeStr);
				
				// Milliseconds since the row was last updated; e.g. an update 25 s earlier with
				// resendTimes 6 gives 25000, which is not below 20000, so the charge is sent.
				long time_interval=workStartTime -lastUpdateTime ;
				
				log.info("the resend  intervals  is   {} ms",time_interval);
				
				// Clamp so that counts past the table's end use its last step.
				if(resendTimes>=intervalSeconds.length)
				{
					resendTimes=intervalSeconds.length-1;
				}
				
                //时间间隔还没到,跳过
				if(time_interval<intervalSeconds[resendTimes]*1000)
				{
					log.info("time  interval seconds is  {} ms..",time_interval);
					log.info("the interval  time  is not up .ignore..");
					// The charge is not due yet and stays pending; a later run will query it
					// again.
					continue;
				}
				
				//发送充值验证
				int goodsId = charge.getGoodsId();
				String productid = charge.getProductid();
				String receipt = charge.getReceipt();
				String tid = charge.getTid();
				/**********************************************************************/
				/*就从数据库中重新查询一遍，看看是付已经被其他线程更新了，或是还能更新*/
				charge=Platform.getEntityManager().find(Charge.class, charge.getId());
				/**********************************************************************/

				// 发起充值验证请求
				if (charge.isAddedImoney()) {
					// The row read again by id shows currency already added since the list query,
					// so no verification request goes out.
					log.info("[FillupWorker]charge is added money by client accountId[{}], pid[{}], tid[{}], chargeId[{}]", charge.getAccountId(), productid, tid, charge.getId());
				} else {
					log.info("[FillupWorker] verfiyCharge(accountId[{}], goodsId[{}], pid[{}], receipt[{}], tid[{}], FillupWorker[{}], charge[{}])", charge.getAccountId(), goodsId, productid, receipt, tid, "FillupWorker", charge.getId());
					// Picks the processor for the charge's channel and gives it the payload built
					// from the row read again; this loop reads no result from verifyCharge.
					IPayProcess payProcess = SdkRoot.getPayProcessor(charge.getChannel());
					JSONObject dataObject = new JSONObject();
					
					// Fills dataObject in place.
					makeJsonData(charge, dataObject);
					payProcess.setRequestData(dataObject.toString());
					payProcess.verifyCharge();
					log.info("[FillupWorker] verfiyCharge(accountId[{}], goodsId[{}], pid[{}], receipt[{}], tid[{}], FillupWorker[{}], charge[{}],result[{}])", charge.getAccountId(), goodsId, productid, receipt, tid, "FillupWorker", charge.getId());
				}
				
			}
			
			fillupWorkUseTime = System.currentTimeMillis() - workStartTime;
			log.info("[ChargeFillUpWorker] fillupWorkUseTime run OK! use time[{}ms].", fillupWorkUseTime);
			
			//finishorder
			workStartTime = System.currentTimeMillis();

			// finish order
			for (int index = 0; index < chargeNeedFinishOrderList.size(); index++) {
				// Unlike the first loop, this loop uses the row as the query returned it, but it
				// checks both flags again before asking for the finish.
				Charge charge = chargeNeedFinishOrderList.get(index);
				String tid = charge.getTid();
				
				if (charge.isAddedImoney() && !charge.isFinishOrder()) {
					log.info("[FillupWorker] requestFinishOrder(appkey[{}],tid[{}],channelId[{}], FillupWorker[{}])", SdkConfig.getGameAppKey(), tid, charge.getChannel(), "FillupWorker");
					// The finish request uses the game's configured key and secret and the caller
					// name FillupWorker.
					BasePayProcess.requestFinishOrder(SdkConfig.getGameAppKey(), SdkConfig.getGameAppSecret(), charge.getTid(), charge.getChannel(), "FillupWorker");
				} else {
					log.info("[FillupWorker]charge is FinishOrder by client playerId[{}], pid[{}], tid[{}], chargeId[{}]", charge.getPlayerId(), charge.getProductid(), tid, charge.getId());
				}
			}
			
			finishOrderWorkUseTime = System.currentTimeMillis() - workStartTime;
			log.info("[ChargeFillUpWorker] finishOrderWorkUseTime run OK! use time[{}ms].", finishOrderWorkUseTime);

		} catch (Throwable e) {
			// Catches Throwable, so any error ends only this pass, and the busy flag is still
			// cleared.
			log.error("ChargeFillUpWorker {}! ", e);
			e.printStackTrace();
		} finally {
			isChargeFillUpWorking = false;
		}
	}
	
	/**
	 * Builds the verification payload: orderId comes from the tid, goodsRegisterId and productId
	 * both take the product id, and gameId comes from SdkConfig, not from the charge.
	 */
	private void makeJsonData(Charge charge, JSONObject dataObject) {
		
		dataObject.put("uuid", charge.getUuid());
		dataObject.put("accountId", charge.getAccountId());
		dataObject.put("accountName", charge.getAccountName());
		dataObject.put("orderId", charge.getTid());
		dataObject.put("goodsRegisterId", charge.getProductid());
		dataObject.put("productId", charge.getProductid());
		dataObject.put("gameId", SdkConfig.getGameId());
		dataObject.put("channelId", charge.getChannel());
		dataObject.put("playerId", charge.getPlayerId());
		dataObject.put("goodsPrice", charge.getGoodPrice());
		dataObject.put("goodsId", charge.getGoodsId());
		dataObject.put("callWay", CALL_WAY_DAEMON);
		
	}

}
