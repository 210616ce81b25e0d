/*
 * Static helpers that pass messages to android.util.Log at debug or error level, either under the
 * fixed DumpUtil tag or under a tag the caller gives, plus a one-line description of a thread.
 */
package cn.com.daldenia.util;

import android.util.Log;

/**
 * Debug and error logging of the video classes, written to android.util.Log.
 */
public class DumpUtil {
	
	private static final String TAG = "DumpUtil";
	
	public static void dLog(String msg) {
		Log.d(TAG, msg);
	}
	
	public static void dLog(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	public static void eLog(String msg) {
		Log.e(TAG, msg);
	}
	
	/**
	 * Logs the given thread: name, id, and the active thread count of its group.
	 */
	public static void printThreads(String tag, Thread t) {
		ThreadGroup nGroup = t.getThreadGroup();
		// getThreadGroup returns null once the thread has terminated, and "-" then stands in for
		// the group part.
		Log.d(tag, "thread " + t.getName() + " id " + t.getId() + " group "
				+ (nGroup == null ? "-" : nGroup.getName() + " active " + nGroup.activeCount()));
	}
}
