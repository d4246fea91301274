/*
 * Entry point for the statistics log subsystem: startup loads the log configuration and schedules
 * a background worker that drains queued lines, and getLogger hands out new loggers wired with the
 * common pre-processing hook.
 */
package cyou.mrd.sdk.log;

import cyou.mrd.Platform;
import cyou.mrd.sdk.config.LogConfig;
import cyou.mrd.sdk.log.daemon.StatisLogWorker;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSdk {
	
	private static final Logger log = LoggerFactory.getLogger("LogSdk");

	public static void startup() {
		log.info("LogSdk startup begin...");
		try {
			LogConfig.init();
			log.info("begin to startup LogWorker scheduler...");
			StatisLogWorker worker = new StatisLogWorker();
			// First run comes after 30 ms, then one every 30 ms; each run prints at most one line
			// per type.
			Platform.getScheduler()
					.scheduleAtFixedRate(worker, 30, 30, TimeUnit.MILLISECONDS);
		} catch (Exception exception) {
			log.error("LogSdk startup error:{}", exception.getMessage());
		}
		log.info("LogSdk startup successfully...");
	}

	public static StatisLogger getLogger() {
		log.info("LogSdk getLogger...");
		StatisLogger logImpl = (StatisLogger) StatisLogger.getLogger();
		logImpl.setLogProcess(new LogCommonProcess());
		return logImpl;
	}

}
