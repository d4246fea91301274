package cyou.mrd.sdk.log;

import cyou.mrd.sdk.config.LogConfig;
import cyou.mrd.sdk.log.LogTemplate.FieldDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisLogger implements ILogger {

	private static final Logger log = LoggerFactory.getLogger("LogSdk");

	private static ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> logQueues = new ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>();

	// field separator in printed log lines
	private static final char _separator = '\u0001';

	private ILogProcess logProcess;

	public static ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> getLogQueues() {
		return logQueues;
	}

	@Override
	public void setLogProcess(ILogProcess logProcess) {
		this.logProcess = logProcess;
	}

	public static ILogger getLogger() {
		return new StatisLogger();
	}

	@Override
	public void addLog(String type, Map<String, String> map) {
		ConcurrentLinkedQueue<String> logQueue = logQueues.get(type);
		if (logQueue == null) {
			logQueues.putIfAbsent(type, new ConcurrentLinkedQueue<String>());
			logQueue = logQueues.get(type);
		}
		String message = convertMap2String(type, map);
		logQueue.add(message);
		log.info("logQueue addLog type:{},msg:{}", type, message);
	}

	@Override
	public void addLogAndPrint(String type, Map<String, String> map) {
		addLog(type, map);
		printLog(type, getLogQueues().get(type));
		log.info("logQueue printLog type:{},msg:{}", type,
				getLogQueues().get(type));
	}

	private void printLog(String type, ConcurrentLinkedQueue<String> logQueue) {
		ILogPrinter printer = new Log4jPrinter();
		log.info("queue.size:{}", logQueue.size());
		while (!logQueue.isEmpty()) {
			String message = logQueue.poll();
			if ((message != null) && (!message.equals(""))) {
				printer.print(type, message);
			}
		}
	}

	private String convertMap2String(String type, Map<String, String> msgMap) {

		if (logProcess != null) {
			log.debug("convertMap2String logProcess begin...");
			logProcess.process(msgMap);
			log.debug("convertMap2String logProcess end...");
		} else {
			log.debug("convertMap2String ignore logProcess ...");
		}

		LogTemplate logTemplate = LogConfig.getLogTemplate(type);
		if (logTemplate == null) {
			log.error(
					"logTemplate type[{}] doesn't configure in sdk.log-config.xml!!!please check again!!",
					type);
			return "logTemplate[" + type + "] doesn't configure!!";
		}

		StringBuilder msg = new StringBuilder();
		List<FieldDef> fieldDefs = new ArrayList<FieldDef>();
		fieldDefs.addAll(LogConfig.getGlobalFields());
		fieldDefs.addAll(LogConfig.getGameFields());
		fieldDefs.addAll(logTemplate.getFieldList());

		log.debug("fields size: " + fieldDefs.size());
		for (FieldDef fieldDef : fieldDefs) {
			String value = msgMap.get(fieldDef.fieldName);
			log.debug(
					"convertMap2String log print field:{},value:{},default-value:{}",
					fieldDef.fieldName, value, fieldDef.defaultValue);
			if ((null == value) || (value.equals(""))) {
				value = (fieldDef.defaultValue.equals("")) ? "null"
						: fieldDef.defaultValue;
				log.warn(
						"convertMap2String can not find field:{} from msgMap,use DefaultValue:{}",
						fieldDef.fieldName, value);
			}
			msg.append(value + _separator);
		}

		return msg.toString();
	}

}
