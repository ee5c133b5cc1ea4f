/*
 * Static wrappers over the RootTools library: one asks whether root access is given, and the other
 * kills a process by package name for RootAccess.
 */
package com.zendanor.ioffline.security;

import android.content.Context;

import com.stericson.RootTools.RootTools;

public class CheckRootAccess {
	private static final String SUPER_USER_APK = "/system/app/Superuser.apk";
	
	private Context context;
	
	static boolean killProcess(String packageName) {
		return RootTools.killProcess(packageName);
	}
	public static boolean isRootAccessGiven() {
		return RootTools.isAccessGiven();
	}
}
