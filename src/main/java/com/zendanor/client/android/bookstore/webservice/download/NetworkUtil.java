package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the download service. The context of the last check is kept in context for
 * the service's later analytics calls.
 */
public class NetworkUtil {

	public static Context context;

	public static boolean checkConnectionFromService(Context context) {
		NetworkUtil.context = context;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
