/*
 * Persists AppAuth state and the PKCE code verifier in the private "account" preferences file.
 * Both save methods share one editor created per instance. saveCodeVerifier commits synchronously,
 * while saveAuthState only stages its value, which is written when a later commit or apply runs on
 * that same editor. Reads return null for absent keys.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;

import org.json.JSONException;

public class SharedPreferencesRepository {

    private Context mContext;
    private final SharedPreferences settings;
    SharedPreferences.Editor editor;


    public SharedPreferencesRepository(Context context) {
        mContext = context;
        settings = mContext.getSharedPreferences("account", 0);
        editor = settings.edit();
    }

    public AuthState getAuthState() {
        String json = settings.getString("AuthState", null);
        if(json != null) {
            try {
                // A stored string that fails to parse is logged and treated as absent, so callers
                // get null.
                return AuthState.jsonDeserialize(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getCodeVerifier() {
        return settings.getString("Auth.CodeVerifier", null);
    }

    public void saveAuthState(AuthState state) {
        editor.putString("AuthState", state.jsonSerializeString());
    }

    public void saveCodeVerifier(String codeVerifier) {
        editor.putString("Auth.CodeVerifier", codeVerifier);
        editor.commit();
    }
}
