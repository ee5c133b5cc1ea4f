package com.zendanor.client.android.bookstore.webservice.download;

import android.os.Build;

/**
 * Whether the device runs at least a given Android release.
 */
public class SDKBuildUtil {

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
