/*
 * Wraps the platform Base64 encoder with the NO_WRAP flag and returns the encoded ASCII bytes.
 */
package cn.com.daldenia.util;

/**
 * Base64 for the HTTP Basic authorization header: one line, no line breaks.
 */
public class Base64 {
	
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
