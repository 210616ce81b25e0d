/*
 * Passes debug messages straight to Android's Log.d with the caller's tag.
 */
package com.bratetor.data;

import android.util.Log;

public class MyLog {

	public static void d(String nTag, String nLog) {
		Log.d(nTag, nLog);
	}
}
