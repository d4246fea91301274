package cyou.mrd.sdk.log;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class LogSdkTest {

	@BeforeClass
	public static void startup() {
		LogSdk.startup();
	}

	/** What the log worker prints for one type, once it has printed something. */
	private static String printed(String type, Map<String, String> fields) throws InterruptedException {
		StringWriter printed = new StringWriter();
		Logger.getLogger(type).addAppender(new WriterAppender(new PatternLayout("%m|"), printed));
		LogSdk.getLogger().addLog(type, fields);
		for (int i = 0; i < 500 && printed.toString().isEmpty(); i++) {
			Thread.sleep(10);
		}
		return printed.toString();
	}

	@Test
	public void workerPrintsALineBuiltFromTheGlobalGameAndTypeFields() throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("uid", "1001-abc");
		fields.put("ip", "10.0.0.1");
		fields.put("areaId", "");

		assertEquals("null\u000110001\u00011\u00011001-abc\u0001null\u000110.0.0.1\u0001|", printed("login", fields));
	}

	@Test
	public void typeWithoutATemplateIsMarkedAsNotConfigured() throws Exception {
		assertEquals("logTemplate[shop] doesn't configure!!|", printed("shop", new HashMap<String, String>()));
	}
}
