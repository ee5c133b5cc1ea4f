/*
 * Loads key/value strings from the Java resource bundle named by PROPERTIES_REQ_CONSTANTS into a
 * map shared by one lazily created instance. Each getResource call reads the bundle again and
 * merges its entries into the same map. Keys from earlier loads stay, and equal keys are
 * overwritten. The returned map is the live field, so changes made through it show up on later
 * calls.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class ReadProperties {

    public static final String PROPERTIES_FILEPATH = "src\\com\\zendanor\\iOffline\\constants\\iOfflineConstants.properties";

    /**
     * Base name passed to ResourceBundle.getBundle, looked up on the classpath for the default
     * locale.
     */
    public static final String PROPERTIES_REQ_CONSTANTS = "com.zendanor.client.android.bookstore.reader.constants.iOfflineConstants";

    private static ReadProperties readProperties = null;

    /**
     * Shared across every getResource call and never cleared.
     */
    private Map<String, String> IPC_Constants = new ConcurrentHashMap<String, String>();

    private ReadProperties() {
    }

    private Map<String, String> ResourceBundle(String fileLocation) {
        ResourceBundle iofflineConstants = ResourceBundle
                .getBundle(fileLocation);
        Enumeration<String> keys = iofflineConstants.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // Throws ClassCastException if a value is not a String, which can happen with a
            // ListResourceBundle.
            String value = iofflineConstants.getString(key);
            IPC_Constants.put(key, value);
        }
        return IPC_Constants;
    }

    public static synchronized ReadProperties newInstance() {
        if (readProperties == null) {
            readProperties = new ReadProperties();
        }
        return readProperties;
    }

    /**
     * Same key-to-path table that PersistentStorage writes. getResource does not read it.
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

    public Map<String, String> getResource() {
        return ResourceBundle(PROPERTIES_REQ_CONSTANTS);
    }
}
