/*
 * Scheduled task that drains the shared per-type queues filled by StatisLogger and prints them
 * through Log4jPrinter.
 */
package cyou.mrd.sdk.log.daemon;

import cyou.mrd.sdk.log.ILogPrinter;
import cyou.mrd.sdk.log.Log4jPrinter;
import cyou.mrd.sdk.log.StatisLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisLogWorker implements Runnable {

	private static final Logger log = LoggerFactory.getLogger("LogSdk");

	@Override
	public void run() {
		ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> logQueues = StatisLogger
				.getLogQueues();
		ILogPrinter printer = new Log4jPrinter();
		try {
			Iterator<Map.Entry<String, ConcurrentLinkedQueue<String>>> logQueueIt = logQueues.entrySet().iterator();
			while (logQueueIt.hasNext()) {
				Map.Entry<String, ConcurrentLinkedQueue<String>> logEntry = logQueueIt.next();
				String key = logEntry.getKey();
				// Takes at most one line per type on each run, so a type whose queue grows faster
				// than the run rate builds a backlog.
				String line = logEntry.getValue().poll();
				// An empty type or an absent or empty line is skipped, and a skipped line has
				// already been removed from its queue.
				if ((key != null) && (!key.equals("")) && (line != null)
						&& (!line.equals(""))) {
					printer.print(key, line);
					log.info("StatisticLogWorker print one line:{}", line);
				}
			}
		} catch (Exception exception) {
			// Errors are logged with their message only, and the run then ends normally.
			log.error("StatisticLogWorker run error:{}", exception.getMessage());
		}
	}

}
