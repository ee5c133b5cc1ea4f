/*
 * Stores and reads one trial key string in the application's default shared preferences.
 * TrialKeyProvider reads and writes it through this class.
 */
package com.soldebex.pdfnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SharedPreferencesUtils {

    private static final String KEY_PREF_TRIAL_KEY = "pref_soldebex_trial_key";


    static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    static String getTrialKey(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Returns null when no trial key has been stored yet.
        return pref.getString(KEY_PREF_TRIAL_KEY, null);
    }

    static void setTrialKey(Context context, String trialKey) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PREF_TRIAL_KEY, trialKey);
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        editor.apply();
    }
}
