/*
 * Stand-in for the P2P SDK's IOTC module (JNI library): the session layer that reaches a camera by
 * its UID. Here the cameras live in this process (see AVAPIs): a session opens for any non-empty
 * UID, as if a camera with that UID were online.
 */
package com.tutk.IOTC;

import java.util.HashMap;

public class IOTCAPIs {
	
	// returned for "not initialised" and "no camera with that UID"
	private static final int IOTC_ER_FAIL = -1;
	
	private static int sInitCount = 0;
	private static int sNextSessionID = 0;
	// session id -> UID of the connected camera (null while only reserved)
	private static final HashMap<Integer, String> sSessions = new HashMap<Integer, String>();
	
	/**
	 * Counted, so that one client's IOTC_DeInitialize leaves another client's setup in place.
	 */
	public static synchronized int IOTC_Initialize2(int udpPort) {
		sInitCount++;
		return 0;
	}
	
	public static synchronized void IOTC_DeInitialize() {
		if (sInitCount > 0)
			sInitCount--;
	}
	
	public static synchronized int IOTC_Get_SessionID() {
		if (sInitCount == 0)
			return IOTC_ER_FAIL;
		int nSID = sNextSessionID++;
		sSessions.put(nSID, null);
		return nSID;
	}
	
	/**
	 * Returns at once, with no network lookup, whereas the SDK's call blocks while it reaches the
	 * camera.
	 */
	public static synchronized int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		if (uid == null || uid.length() == 0 || !sSessions.containsKey(sid))
			return IOTC_ER_FAIL;
		sSessions.put(sid, uid);
		System.out.println("IOTC stand-in: session " + sid + " connected to camera " + uid);
		return sid;
	}
	
	public static synchronized void IOTC_Session_Close(int sid) {
		sSessions.remove(sid);
	}
	
	/**
	 * UID of the camera on an open session, or null.
	 */
	static synchronized String getUID(int sid) {
		return sSessions.get(sid);
	}
}
