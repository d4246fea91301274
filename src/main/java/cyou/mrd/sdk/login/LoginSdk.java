/*
 * Maps a channel id from SdkConfig to a fresh login processor for that channel. Callers then drive
 * the returned object through setRequestData, setLoginListener and doLogin.
 */
package cyou.mrd.sdk.login;

import cyou.mrd.sdk.config.SdkConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginSdk {
	/**
	 * One logger named "LoginSdk" is shared by all instances.
	 */
	protected static final Logger log = LoggerFactory.getLogger("LoginSdk");
	
	public LoginSdk(){
		log.info("LoginSdk  init  successfully");
	}
	
	/**
	 * A new processor is created on each call, so the request and listener stored in one do not
	 * carry over into another login.
	 */
	public ILoginProcess getLoginProcessor(int channelId){
		log.info("SdkRoot getLoginProcessor channelId:{}", channelId);
		ILoginProcess loginprocess = null;
        switch (channelId){
            // Three channel ids fall through to the same CYLoginProcess, so they share one login
            // flow.
            case SdkConfig.CHANNELID_CYOU:
            case SdkConfig.CHANNELID_APP_CHN:
            case SdkConfig.CHANNELID_ANDROID:
            	loginprocess = new CYLoginProcess();
            	break;
            case SdkConfig.CHANNELID_UC:
            	loginprocess= new UCLoginProcess();
            	break;
            case SdkConfig.CHANNELID_PP:
            	loginprocess= new PPLoginProcess();
            	break;
            case SdkConfig.CHANNELID_XM:
            	loginprocess= new XMLoginProcess();
            	break;
            case SdkConfig.CHANNELID_QH:
            	loginprocess= new QHLoginProcess();
            	break;
            case SdkConfig.CHANNELID_JY:
            	loginprocess= new JYLoginProcess();
                break;
            case SdkConfig.CHANNELID_DK:
            	loginprocess= new DKLoginProcess();
                break;
            case SdkConfig.CHANNELID_WD:
            	loginprocess= new WDLoginProcess();
                break;
            case SdkConfig.CHANNELID_AZ:
            	loginprocess= new AZLoginProcess();
                break;
            case SdkConfig.CHANNELID_TBT:
            	loginprocess= new TBTLoginProcess();
                break;
            case SdkConfig.CHANNELID_OP:
            	loginprocess= new OPLoginProcess();
                break;
            case SdkConfig.CHANNELID_SG:
            	loginprocess= new SogouLoginProcess();
                break;
            case SdkConfig.CHANNELID_HW:
            	loginprocess= new HWLoginProcess();
                break;
            // An id with no matching case leaves loginprocess null, and that null is returned.
            // Callers must check for it before calling setRequestData.
            default:
            	break;
        }
        return loginprocess;
	}
}
