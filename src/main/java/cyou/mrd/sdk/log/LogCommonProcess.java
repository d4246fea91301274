/*
 * Pre-processing hook that only logs the incoming field map between begin and end markers; it
 * never changes the map.
 */
package cyou.mrd.sdk.log;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCommonProcess implements ILogProcess {

	private static final Logger log = LoggerFactory.getLogger("LogSdk");

	@Override
	public void process(Map<String, String> msg) {
		log.info("LogCommonProcess begin...");
		log.info("LogCommonProcess msg=" + msg);
		log.info("LogCommonProcess end...");
	}

}
