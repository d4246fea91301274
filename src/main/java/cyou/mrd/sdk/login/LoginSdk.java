package cyou.mrd.sdk.login;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a channel id to a new login process for each call.
 */
public class LoginSdk {
	protected static final Logger log = LoggerFactory.getLogger("LoginSdk");
	
	public LoginSdk(){
		log.info("LoginSdk  init  successfully");
	}
	
	/**
	 * Returns null for an unknown channel id, so callers must check before use.
	 */
	public ILoginProcess getLoginProcessor(int channelId){
		log.info("SdkRoot getLoginProcessor channelId:{}", channelId);
		ILoginProcess loginprocess = null;
        switch (channelId){
            // Channel ids 1001, 2001 and 3001 share the same processor.
            case 1001:
            case 2001:
            case 3001:
            	loginprocess = new CYLoginProcess();
            	break;
            case 3002:
            	loginprocess= new UCLoginProcess();
            	break;
            case 3003:
            	loginprocess= new PPLoginProcess();
            	break;
            case 3004:
            	loginprocess= new XMLoginProcess();
            	break;
            case 3005:
            	loginprocess= new QHLoginProcess();
            	break;
            case 3006:
            	loginprocess= new JYLoginProcess();
                break;
            case 3007:
            	loginprocess= new DKLoginProcess();
                break;
            case 3008:
            	loginprocess= new WDLoginProcess();
                break;
            case 3010:
            	loginprocess= new AZLoginProcess();
                break;
            case 3009:
            	loginprocess= new TBTLoginProcess();
                break;
            case 3011:
            	loginprocess= new OPLoginProcess();
                break;
            case 3013:
            	loginprocess= new SogouLoginProcess();
                break;
            case 3014:
            	loginprocess= new HWLoginProcess();
                break;
            default:
            	break;
        }
        return loginprocess;
	}
}
