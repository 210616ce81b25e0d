/*
 * Reports whether a connected network exists by asking the system's ConnectivityManager on every
 * call instead of keeping an earlier answer.
 */
package com.bratetor.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks ConnectivityManager about the network before each exchange with the controller.
 */
public class NetworkProber {

	public static final int NETWORK_NONE = -1;

	private static int mWifiState = NETWORK_NONE;

	public static boolean isNetLegal(Context nContext) {
		return NETWORK_NONE != getNetworkState(nContext);
	}

	/** Type of the connected network (ConnectivityManager.TYPE_*), NETWORK_NONE when none is. */
	public static int getNetworkState(Context nContext) {
		ConnectivityManager nConnectivityManager = (ConnectivityManager) nContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service reads as no network, as does a network that exists but isn't
		// connected.
		NetworkInfo nNetworkInfo = null == nConnectivityManager ? null : nConnectivityManager.getActiveNetworkInfo();
		if (null == nNetworkInfo || !nNetworkInfo.isConnected()) {
			return NETWORK_NONE;
		}
		return nNetworkInfo.getType();
	}

	/** Keeps the state the last connectivity broadcast found. */
	public static void setWifiState(int nState) {
		mWifiState = nState;
	}
}
