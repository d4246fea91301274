/*
 * Registers one payment handler per channel id, hands those handlers out, and starts the
 * background charge worker. setPayListener picks the handler class for a channel id and builds the
 * caller's listener class by reflection. It attaches the listener to the handler and stores the
 * handler in BasePayProcess's static table. getPayProcessor reads that same table, so a channel
 * must be set up through setPayListener before its processor is fetched. startDaemon is static and
 * needs no instance, and getProductProcessor returns a product handler that carries no channel
 * state.
 */
package cyou.mrd.sdk.pay;

import cyou.mrd.Platform;
import cyou.mrd.sdk.config.SdkConfig;
import cyou.mrd.sdk.pay.daemon.ChargeFillUPWorker;
import cyou.mrd.sdk.product.IProductProcess;
import cyou.mrd.sdk.product.ProductProcessImpl;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaySdk {

	/**
	 * Static and named "PaySdk" rather than after the class, so every instance and the static
	 * startDaemon write to the same logger.
	 */
	protected static final Logger log = LoggerFactory.getLogger("PaySdk");
	
	/**
	 * Schedules a ChargeFillUPWorker on the platform scheduler with no initial delay and a
	 * 10-second period. Nothing guards against repeats, so each call adds another periodic task,
	 * and two calls run two workers.
	 */
	public  static void startDaemon() {
		//开启充值补单的守护线程
		Platform.getScheduler().scheduleAtFixedRate(new ChargeFillUPWorker(), 0, 10, TimeUnit.SECONDS);
		log.info("PaySdk  startup ChargeFillUpWorker successfully");		
	}
	/**
	 * 根据渠道获取计费实例或者操作
	 * @param channelId
	 * @return
	 */
	public  IPayProcess getPayProcessor(int channelId) {
		log.info("SdkRoot getPayProcessor channelId:{}",channelId);
		// A static lookup on BasePayProcess that is not tied to this PaySdk instance. Every
		// instance sees the handler from the last successful setPayListener call for this id.
		return BasePayProcess.getPayProcess(channelId);
	}
	
	/**
	 * 根据渠道为支付请求设计相应的回调方法
	 * @param channelId
	 * @param payListener
	 */
	@SuppressWarnings("unchecked")
	public  void setPayListener(int channelId,Class<? extends IPayListener> payListener) {
		// Each case builds a fresh process and a fresh listener and registers them under the given
		// channelId, so a second call for the same id replaces the earlier registration; ids that
		// share a case (1001/3001, 2001/2002) each get their own instance.
		switch(channelId){
			// Both ids build a CyouPayProcess. The handler is created before the listener, so if
			// reflection fails it is discarded and nothing is stored.
			case SdkConfig.CHANNELID_CYOU:
			case SdkConfig.CHANNELID_ANDROID:
				IPayProcess cPayProcess = new CyouPayProcess();
				IPayListener cPayListener;
				try {
					// newInstance needs an accessible no-argument constructor on the listener
					// class. IllegalAccessException and InstantiationException end the call
					// without storing anything, which leaves any earlier handler for this id in
					// place. Any exception thrown by the constructor itself is passed on to the
					// caller instead.
					cPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					// A return rather than a break, so the success log below is skipped and the
					// method ends at once.
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				// The listener is attached before the handler is stored, so the table only ever
				// receives handlers that are already wired to a listener.
				cPayProcess.setPayListener(cPayListener);
				BasePayProcess.setPayProcess(channelId, cPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_AZ:
				IPayProcess azPayProcess = new AZPayProcess();
				IPayListener azPayListener;
				try {
					azPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				azPayProcess.setPayListener(azPayListener);
				BasePayProcess.setPayProcess(channelId, azPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_APP_CHN:
			case SdkConfig.CHANNELID_AIBEI:
				IPayProcess abPayProcess = new ABPayProcess();
				IPayListener abPayListener;
				try {
					abPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				abPayProcess.setPayListener(abPayListener);
				BasePayProcess.setPayProcess(channelId, abPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			// Channel 3003 maps to PPPayProcess and 3004 to XMPayProcess, each keyed with its own id.
			case SdkConfig.CHANNELID_PP:
			case SdkConfig.CHANNELID_XM:
				// The ternary tests only for the PP id, so the XM label is the only other id that
				// reaches the XMPayProcess fallback.
				IPayProcess xmPayProcess = SdkConfig.CHANNELID_PP == channelId ? new PPPayProcess() : new XMPayProcess();
				IPayListener xmPayListener;
				try {
					xmPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				xmPayProcess.setPayListener(xmPayListener);
				BasePayProcess.setPayProcess(channelId, xmPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			// This and each single-id case below repeat the same four steps with their own handler
			// class: build the handler, instantiate the listener, attach it, store it.
			case SdkConfig.CHANNELID_UC:
				IPayProcess ucPayProcess = new UCPayProcess();
				IPayListener ucPayListener;
				try {
					ucPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				ucPayProcess.setPayListener(ucPayListener);
				BasePayProcess.setPayProcess(channelId, ucPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_QH:
				IPayProcess qhPayProcess = new QHPayProcess();
				IPayListener qhPayListener;
				try {
					qhPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				qhPayProcess.setPayListener(qhPayListener);
				BasePayProcess.setPayProcess(channelId, qhPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_JY:
				IPayProcess jyPayProcess = new JYPayProcess();
				IPayListener jyPayListener;
				try {
					jyPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				jyPayProcess.setPayListener(jyPayListener);
				BasePayProcess.setPayProcess(channelId, jyPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_DK:
				IPayProcess dkPayProcess = new DKPayProcess();
				IPayListener dkPayListener;
				try {
					dkPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				dkPayProcess.setPayListener(dkPayListener);
				BasePayProcess.setPayProcess(channelId, dkPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_WD:
				IPayProcess wdPayProcess = new WDPayProcess();
				IPayListener wdPayListener;
				try {
					wdPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				wdPayProcess.setPayListener(wdPayListener);
				BasePayProcess.setPayProcess(channelId, wdPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			case SdkConfig.CHANNELID_OP:
				IPayProcess opPayProcess = new OPPayProcess();
				IPayListener opPayListener;
				try {
					opPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				opPayProcess.setPayListener(opPayListener);
				BasePayProcess.setPayProcess(channelId, opPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			// Channel 3012 maps to DLPayProcess and 3013 to SogouPayProcess, each keyed with its own id.
			case SdkConfig.CHANNELID_DL:
			case SdkConfig.CHANNELID_SG:
				// The test is on the SG id here, the reverse of the PP/XM case: SG builds
				// SogouPayProcess, and DL takes the DLPayProcess fallback.
				IPayProcess dlPayProcess = SdkConfig.CHANNELID_SG == channelId ? new SogouPayProcess() : new DLPayProcess();
				IPayListener dlPayListener;
				try {
					dlPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				dlPayProcess.setPayListener(dlPayListener);
				BasePayProcess.setPayProcess(channelId, dlPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			// Like every other case, this stores a new HWPayProcess even when one is already held
			// for this id, replacing it.
			case SdkConfig.CHANNELID_HW:
				IPayProcess hwPayProcess = new HWPayProcess();
				IPayListener hwPayListener;
				try {
					hwPayListener = payListener.newInstance();
				} catch (IllegalAccessException e1) {
					log.error("type cast error ",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				} catch (InstantiationException e1) {
					log.error("new Instance error ,May lack of memory",e1);
					log.error("SdkRoot init process  error .channelId {}",channelId);
					return;
				}
				hwPayProcess.setPayListener(hwPayListener);
				BasePayProcess.setPayProcess(channelId, hwPayProcess);
				log.info("SdkRoot init process  success .channelId {}",channelId);
				break;
			// An unknown id is only logged. Nothing is stored or thrown, so a later
			// getPayProcessor call for that id returns whatever the table held before.
			default:
				log.error("SdkRoot getPayProcessor channelId:{} can not find the ChannelProcessor",channelId);
				break;
		}
	}
	
	/**
	 * 获取产品操作实例
	 * @return
	 */
	public  IProductProcess getProductProcessor() {
		log.info("SdkRoot getPayProcessor channelId:{}");
		// Returns a new ProductProcessImpl on every call. Nothing is cached or shared with the
		// payment handlers.
		return new ProductProcessImpl();
	}
}
