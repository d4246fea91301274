/*
 * Hook that receives a log record's field map before the record is formatted.
 */
package cyou.mrd.sdk.log;

import java.util.Map;

public interface ILogProcess {
	public abstract void process(Map<String, String> msgMap);
}
