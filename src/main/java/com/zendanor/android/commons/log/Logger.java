/*
 * Holds one shared int level that gates logging, plus helpers that format lines for Logcat. Each
 * is*Level check is true when level is at or above its threshold, so a higher level enables more.
 * The static block sets 5 when Util.DEBUG_ENABLED, making all four checks true, and otherwise 3.
 * The four write methods do not check the level, so callers test first.
 */
package com.zendanor.android.commons.log;

import android.util.Log;

import com.zendanor.android.commons.Util;

public class Logger {

	public static final int INFO_LEVEL = 1;
	public static final int WARN_LEVEL = 2;
	public static final int ERROR_LEVEL = 3;
	public static final int DEBUG_LEVEL = 4;
	/**
	 * This starting value is replaced at once by the static block below.
	 */
	public static int level = ERROR_LEVEL;
	
	static{
		if(Util.DEBUG_ENABLED){
			level=5;
		}else{
			level=ERROR_LEVEL;
		}
	}

	public static boolean isInfoLevel() {
		if (level >= INFO_LEVEL) {
			return true;
		}
		return false;
	}

	public static boolean isWarnLevel() {
		if (level >= WARN_LEVEL) {
			return true;
		}
		return false;
	}

	/**
	 * With level 3 this is false and the other three checks are true; with level 5 all four are
	 * true.
	 */
	public static boolean isDebugLevel() {
		if (level >= DEBUG_LEVEL) {
			return true;
		}
		return false;
	}

	public static boolean isErrorLevel() {
		if (level >= ERROR_LEVEL) {
			return true;
		}
		return false;
	}

	/**
	 * No range check; 0 turns every check off, and any value of 4 or more turns every one on.
	 */
	public static void setLogLevel(int level) {
		Logger.level = level;
	}

	
	/**
	 * Writes "[thread][SimpleClassName] text" under the tag "Logger", such as "[main][Reader]
	 * opened".
	 */
	public static void debug(Class<?> clazz, String string) {
		Log.d("Logger", "[" + Thread.currentThread().getName() + "]" + "["
				+ clazz.getSimpleName() + "] " + string);

	}

	public static void error(Class<?> clazz, String string) {
		Log.e("Logger", "[Error]" + "[" + Thread.currentThread().getName()
				+ "]" + "[" + clazz.getSimpleName() + "] " + string);
	}

	public static void info(Class<?> clazz, String string) {
		Log.i("Logger", "[Info]" + "[" + Thread.currentThread().getName() + "]"
				+ "[" + clazz.getSimpleName() + "] " + string);
	}
	
	public static void warn(Class<?> clazz, String string) {
		Log.w("Logger", "[warn]" + "[" + Thread.currentThread().getName() + "]"
				+ "[" + clazz.getSimpleName() + "] " + string);
	}

}
