/*
 * Stores and reads strings in private SharedPreferences files through an Android Context, and
 * writes a fixed set of API endpoint URLs under a given base URL. Only one instance exists per
 * process, and the Context passed to the first newInstance call is used from then on. Callers get
 * preferences from createPreference, take their Editor, and pass it to the insert methods.
 * isTablet reads the screen size from the same Context.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

public class PersistentStorage {
    private Context m_context;
    private SharedPreferences m_urlpersit;

    /**
     * Created on first use; later newInstance calls ignore their ctx argument.
     */
    private static PersistentStorage persist = null;

    /**
     * Same value as Context.MODE_PRIVATE, so only this app can read the files.
     */
    private static final int MODE_PRIVATE = 0;

    private PersistentStorage(Context ctx) {
        this.m_context = ctx;
    }

    public static synchronized PersistentStorage newInstance(Context ctx) {
        if (persist == null) {
            persist = new PersistentStorage(ctx);
        }
        return persist;
    }

    /**
     * Builds a new map on each call, keyed by preference name, with paths that are appended to a
     * base URL.
     */
    private Map<String, String> urlKeyStringPair() {
        Map<String, String> iofflineConstants = new HashMap<String, String>();
        iofflineConstants.put("url_getentitlementfile",
                "/api/1.0/entitlement/getentitlementfile");
        iofflineConstants.put("url_register", "/api/1.0/device/register");
        iofflineConstants.put("url_verify", "/api/1.0/device/verify");
        iofflineConstants.put("url_SyncBoodData",
                "/api/1.0/product/syncBookData");
        iofflineConstants.put("url_upgrade", "/api/1.0/device/upgrade");
        return iofflineConstants;

    }

    public SharedPreferences createPreference(String prefName) {
        // Overwrites the field on every call, so it holds the most recently opened file.
        m_urlpersit = m_context.getSharedPreferences(prefName, MODE_PRIVATE);
        return m_urlpersit;
    }

    public String getPersistValue(SharedPreferences prefName,
            String persistkeyname) {
        // Returns null when the key is absent.
        return prefName.getString(persistkeyname, null);
    }

    public void insertSinglePersist(Editor m_persist, String key, String value) {
        m_persist.putString(key, value);
        // commit writes to disk synchronously and blocks until the write finishes.
        m_persist.commit();
    }

    public void insertURLPersist(String baseurl, Editor m_persist) {
        for (String key : urlKeyStringPair().keySet()) {
            // Plain concatenation with no separator added: base "B" stores url_register as
            // "B/api/1.0/device/register", so a base ending in "/" gives "//".
            m_persist.putString(key, baseurl + urlKeyStringPair().get(key));
        }
        m_persist.commit();
    }

    public boolean isAvailable(String pref_Name, String typeKey) {
        SharedPreferences m_setting = m_context.getSharedPreferences(pref_Name,
                MODE_PRIVATE);
        // True only when the key holds a non-null string.
        return (m_setting.getString(typeKey, null) != null);
    }

    public boolean isTablet() {
        // Masks out the size bits of screenLayout, so LARGE and XLARGE screens count as tablets
        // and SMALL and NORMAL do not.
        return (m_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
