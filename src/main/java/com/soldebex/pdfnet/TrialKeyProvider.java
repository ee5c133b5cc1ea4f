/*
 * Obtains a PDFNet license key and decides whether a trial key is needed. getLicenseKey reads the
 * key from the app's manifest meta-data and falls back to a trial key kept in shared preferences
 * when that value is blank. shouldGenerateTrialKey then tries to initialize PDFNet with the key.
 * When it returns true, a caller can fetch a key over HTTP with generateTrialKey, which blocks on
 * the network, and store the key with setTrialKey.
 */
package com.soldebex.pdfnet;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TrialKeyProvider {

    private static final String TAG = "TrialKeyProvider";

    private static final String PROD_URL = "https://trial-keys.example/api/key";

    /**
     * Returns null on a non-200 status, a network error or a body that is not JSON. A JSON body
     * without a "key" field yields an empty string, because optString returns "" for a missing
     * name.
     */
    public static String generateTrialKey() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(PROD_URL);
            connection = (HttpURLConnection) url.openConnection();

            // Reading the response code sends the GET request and waits for the reply.
            if (connection.getResponseCode() != 200) {
                return null;
            }

            InputStream content = new BufferedInputStream(connection.getInputStream());
            String jsonStr = PDFViewCtrl.readStream(content);

            // a malformed response yields no key without reporting an error
            try {
                JSONObject root = new JSONObject(jsonStr);
                return root.optString("key");
            } catch (Exception ignored) {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public static String getLicenseKey(Context context) {
        String licenseKey = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aiBundle = ai.metaData;
            if (aiBundle != null && aiBundle.containsKey("soldebex_license_key")) {
                licenseKey = aiBundle.getString("soldebex_license_key");
                // A null or whitespace-only manifest value falls back to the stored trial key. If
                // no trial key is stored, the blank value itself is returned.
                if (licenseKey == null || licenseKey.trim().isEmpty()) {
                    // backup and return trial key if applicable
                    String trialKey = SharedPreferencesUtils.getTrialKey(context);
                    if (trialKey != null) {
                        return trialKey;
                    }
                }
            }
        }
        catch (Exception e) {
            // ignored.
        }
        return licenseKey;
    }

    public static String getTrialKey(Context context) {
        return SharedPreferencesUtils.getTrialKey(context);
    }

    public static void setTrialKey(Context context, String trialKey) {
        SharedPreferencesUtils.setTrialKey(context, trialKey);
    }

    /**
     * Returns true for a blank key without touching PDFNet. Otherwise it initializes PDFNet with
     * the key and returns false on success. If initialization throws, it initializes PDFNet in
     * demo mode and returns true.
     */
    public static boolean shouldGenerateTrialKey(Context context, String licenseKey) {
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            return true;
        }

        // set temp and persistent path
        PDFNet.setTempPath(context.getCacheDir().getPath());
        PDFNet.setPersistentCachePath(context.getFilesDir().getPath());

        // The cache and files paths are set before this call so they are already in place when
        // initialize runs.
        try {
            PDFNet.initialize(licenseKey);
            return false;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage() == null ? "Invalid key used to initialize" : ex.getMessage());
            PDFNet.initialize("demo:demo@vendor.example:DEMO_KEY_PLACEHOLDER");
            Log.e(TAG, "PDFNet has been initialized in demo mode! A valid key is required for production mode!");
        }
        return true;
    }
}
