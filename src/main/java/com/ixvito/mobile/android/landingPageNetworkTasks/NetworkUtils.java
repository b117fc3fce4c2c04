package com.ixvito.mobile.android.landingPageNetworkTasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a screen or service calls the server.
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * True when the device has an active network that is connected or connecting.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isConnectionAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
