/*
 * Writes each line through an SLF4J logger named after the line's type, and echoes a trace of it
 * to the shared LogSdk logger.
 */
package cyou.mrd.sdk.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log4jPrinter implements ILogPrinter {

	private static Logger log = LoggerFactory.getLogger("LogSdk");

	@Override
	public void print(String displayName, String msg) {
		Logger logger = LoggerFactory.getLogger(displayName);
		log.info("log print one line to the {}.log files,message:{}",
				displayName, msg);
		logger.info(msg);
	}

}
