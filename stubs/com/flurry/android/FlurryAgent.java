/*
 * Events print only when Log.isLoggable allows the tag at the chosen level, and a timed event is
 * only tagged; unlike Flurry's agent, exception capture and location reporting are stored but
 * change nothing here.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (the served com.flurry.android:analytics lacks init,
 * onStartSession(Context,String), setLogLevel and setCaptureUncaughtExceptions, which FlurryImpl
 * calls): keeps the settings and a session, and writes the logged events to the device log.
 * Nothing is sent over the network.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static boolean sessionOpen;
    private static String versionName;
    private static String userId;
    private static int logLevel = Log.WARN;
    private static boolean captureUncaughtExceptions;
    private static boolean reportLocation;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        sessionOpen = true;
    }

    public static synchronized void onEndSession(Context context) {
        sessionOpen = false;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static void logEvent(String eventName) {
        record(eventName, null, false);
    }

    public static void logEvent(String eventName, boolean timed) {
        record(eventName, null, timed);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        record(eventName, parameters, false);
    }

    private static void record(String eventName, Map<String, String> parameters, boolean timed) {
        String event = eventName + (parameters == null ? "" : " " + parameters) + (timed ? " (timed)" : "");
        if (Log.isLoggable(TAG, logLevel)) {
            Log.println(logLevel, TAG, event + " [" + versionName + ", user " + userId + ", session " + sessionOpen + "]");
        }
    }
}
