/*
 * Writes info-level messages under one fixed tag to log activity starts.
 */
package com.bratetor.data;

import android.util.Log;

public class SmartHomeLog {

	private static final String TAG = "SmartHome";

	public static void ActivityStartLog(String nLog) {
		Log.i(TAG, nLog);
	}
}
