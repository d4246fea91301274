/*
 * Contract for writing one already-formatted log line under a type name.
 */
package cyou.mrd.sdk.log;

public interface ILogPrinter {
	public abstract void print(String type, String msg);
}
