/*
 * Loads the OpenID Connect client settings from a raw JSON resource once per process and hands
 * them out as strings and Uris for the AppAuth setup. getInstance builds one shared instance from
 * the application context. The constructor reads the file but only logs a failure, which leaves
 * mConfig null so every getter returns null. getConnectionBuilder returns AppAuth's default
 * builder unless the config sets https_required to false; in that case it opens plain
 * HttpURLConnections with fixed timeouts.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Context;
import android.net.Uri;

import com.zendanor.elsapac.android.ebookstore.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OpenID Connect client settings, read from res/raw/auth_config.json: client id and secret,
 * redirect URI, response type, scope and the provider's endpoints.
 */
public class AuthConfig {

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static AuthConfig sInstance;

    private final Context mContext;
    private JSONObject mConfig;
    public String clientSecret;

    public static class InvalidConfigurationException extends Exception {
        InvalidConfigurationException(String reason, Throwable cause) {
            super(reason, cause);
        }
    }

    private AuthConfig(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        try {
            readConfiguration();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first caller's context decides the instance; contexts passed on later calls are ignored.
     */
    public static synchronized AuthConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthConfig(context);
        }
        return sInstance;
    }

    public void readConfiguration() throws InvalidConfigurationException {
        try (InputStream in = mContext.getResources().openRawResource(R.raw.auth_config);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            mConfig = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            // Stays null when the key is absent.
            clientSecret = mConfig.optString("client_secret", null);
        } catch (java.io.IOException | JSONException e) {
            // IO and JSON failures both become InvalidConfigurationException, with the original
            // exception as the cause.
            throw new InvalidConfigurationException("Failed to read auth_config.json", e);
        }
    }

    private String get(String key) {
        // A missing key gives null through the null fallback of optString, and so does any key
        // before a successful read.
        return mConfig == null ? null : mConfig.optString(key, null);
    }

    public String getClientId() {
        return get("client_id");
    }

    public Uri getRedirectUri() {
        return Uri.parse(get("redirect_uri"));
    }

    public String getResponseType() {
        return get("response_type");
    }

    public String getScope() {
        return get("authorization_scope");
    }

    public Uri getAuthEndpointUri() {
        return Uri.parse(get("authorization_endpoint_uri"));
    }

    public Uri getTokenEndpointUri() {
        return Uri.parse(get("token_endpoint_uri"));
    }

    public Uri getUserInfoEndpointUri() {
        return Uri.parse(get("user_info_endpoint_uri"));
    }

    /** AppAuth's builder takes https only; "https_required": false lets a loopback provider answer over http. */
    public ConnectionBuilder getConnectionBuilder() {
        if (mConfig != null && !mConfig.optBoolean("https_required", true)) {
            return new ConnectionBuilder() {
                @Override
                public HttpURLConnection openConnection(Uri uri) throws IOException {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    // The timeouts are 15 s to connect and 10 s to read; redirects are not
                    // followed, so a 3xx response comes back to the caller as it is.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(false);
                    return conn;
                }
            };
        }
        return DefaultConnectionBuilder.INSTANCE;
    }
}
