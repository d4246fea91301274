/*
 * Queues typed log records given as field maps, or queues them and prints them at once.
 */
package cyou.mrd.sdk.log;

import java.util.Map;

public interface ILogger {
	public abstract void setLogProcess(ILogProcess logProcess);

	public abstract void addLog(String type, Map<String, String> map);

	public abstract void addLogAndPrint(String type, Map<String, String> map);
}
