/*
 * Wraps the FlurryAgent analytics library in static helpers that share the agent's global state.
 * startFlurry applies settings through initFlurry, then initializes the agent and opens a session,
 * which endFlurry closes. The FlURRY_* methods send a "tag :: message" timed event, with WARN and
 * INFO sent only while FLURRY_DEBUG_LEVEL is false. recordAnalytics and setUser forward to the
 * agent, writing a Logcat line first when Logger reports debug level.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zendanor.android.commons.log.Logger;

import java.util.Map;

public class FlurryImpl{

	private static String TAG = "FlurryImpl";
	/**
	 * Public and mutable, so any caller can change it for all callers; only the WARN and INFO
	 * helpers read it, and true stops them from sending.
	 */
	public static boolean FLURRY_DEBUG_LEVEL = false;
	
	public static void FlURRY_DEBUG(String tag, String message) {
		// The name is built as tag, " :: ", message, so tag "Reader" and message "open" give the
		// event "Reader :: open"; passing true marks it as a timed event.
		FlurryAgent.logEvent(tag+" :: "+message, true);
	}

	public static void FlURRY_WARN(String tag, String message) {
		// Sends only while the flag is false; DEBUG and ERROR send regardless of it.
		if(!FLURRY_DEBUG_LEVEL){
			FlurryAgent.logEvent(tag+" :: "+message, true);
		}
	}
	
	public static void FlURRY_INFO(String tag, String message) {
		if(!FLURRY_DEBUG_LEVEL){
			FlurryAgent.logEvent(tag+" :: "+message, true);
		}
	}
	
	
	
	public static void FlURRY_ERROR(String tag, String message) {
		FlurryAgent.logEvent(tag+" :: "+message,true);
	}
	
	public static void disableFlurry(Context context) {
	}
	
	/**
     * Sets the app version name and turns on crash capture with location reporting off.
     * 
     * @param context
     */
	private static void initFlurry(Context context) {
		
		try {
			// Uses the versionName of the app's own installed package, looked up with no extra
			// flags.
			FlurryAgent.setVersionName(context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On a failed lookup the version name stays unset and the method goes on; the message
			// is logged only when Logger is at error level or above.
			if (Logger.isErrorLevel()) {
				Log.e(TAG, e.getMessage());
			}
			
			
		}

		// Has the agent record uncaught exceptions as crash reports.
		FlurryAgent.setCaptureUncaughtExceptions(true);
		
		// Do not report the device location.
		FlurryAgent.setReportLocation(false);
		
		
	}

	
	/**
	 * Ends the Flurry session.
	 * @param context
	 */
	public static void endFlurry(Context context){
		if(Logger.isDebugLevel()){
			Log.d(TAG, "endFlurry"+context);
		}
		// Closes the session that startFlurry opened for the same context.
		FlurryAgent.onEndSession(context);
	}
	
	/**
	 * Logs an event
	 * @param eventName
	 */
	public static void recordAnalytics(String eventName) {
		if(Logger.isDebugLevel()){
			Log.d(TAG, "recordAnalytics"+eventName);
		}
		// Logs an untimed event with no parameters.
		FlurryAgent.logEvent(eventName);
	}
	/**
	 * Logs an event with key value params
	 * @param eventName
	 * @param params
	 */
	public static void recordAnalytics(String eventName, Map<String, String> params) {
		if (Logger.isDebugLevel()) {
			Log.d(TAG, "recordAnalytics" + eventName);
		}
		// Parameters go with the event as string key and value pairs.
		FlurryAgent.logEvent(eventName, params);
	}
	
	public static void setUser(String userName){
		if(Logger.isDebugLevel()){
			// Only the fixed text "setUser" is logged, not the user name.
			Log.d(TAG, "setUser");
		}
		FlurryAgent.setUserId(userName);
	}
	
	public static void setLogLevelForFlurry(int level){
		FlurryAgent.setLogLevel(level);
	}

	public static void startFlurry(Context context){
		if(Logger.isDebugLevel()){
			Log.d(TAG, "startFlurry"+context);
		}
		// Settings are applied first, then init and session start use the same key string.
		initFlurry(context);
		FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}
	
	/**
	 * Interface fields are implicitly static and final, so these event names are fixed constants
	 * for recordAnalytics.
	 */
	public interface FLURRY_EVENT {

		public static String LOGIN_EVENT_START="StartLoginEvent";
		public static String LOGIN_EVENT_END="FinishLoginEvent";
		public static String LOGOUT_EVENT_START="StartLogoutEvent";
		public static String LOGOUT_EVENT_END="FinishLogoutEvent";
		public static String START_DOWNLOAD_EVENT = "DownloadStartEvent";
		public static String FINISH_DOWNLOAD_EVENT = "FinishDownloadEvent";
		public static String BOOK_SHELF_SYNC_EVENT = "BookShelfSyncEvent";
		public static String BOOK_CLICK_EVENT = "BookClickEvent";
		public static String CHAPETR_OPEN_EVENT = "ChapterOpenEvent";
		public static String CP_BOOK_CREATE_EVENT = "CpBookCreateEvent";
		public static String IPEF_FILE_EVENT = "IpefFileProcessEvent";
		public static String SHELF_CREATED_EVENT = "ShelfCreateEvent";
	}

}
