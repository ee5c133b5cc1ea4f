package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * App-wide switches. DEBUG_ENABLED follows the debuggable flag of the installed app once
 * isDebugMode has run (the splash screen calls it first thing).
 */
public class Util {

	public static boolean DEBUG_ENABLED = false;

	public static boolean isDebugMode(Context context) {
		DEBUG_ENABLED = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		return DEBUG_ENABLED;
	}
}
