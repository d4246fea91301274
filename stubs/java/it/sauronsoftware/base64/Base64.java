package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the sauronsoftware Base64 library, which Maven Central does not serve: the one
 * member the SDK calls, handed on to java.util.Base64.
 */
public class Base64 {

	/** Base64 text of the UTF-8 bytes of the given text. */
	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
