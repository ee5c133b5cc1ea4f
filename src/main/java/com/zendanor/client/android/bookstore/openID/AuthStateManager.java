/*
 * Keeps one AuthState per process for the OpenID flow. On first use, getCurrent loads it from
 * SharedPreferencesRepository or starts a new one from the AuthConfig endpoints. Both update
 * methods apply a response to that same object and then write it back through replace, so the
 * cached state and the stored state match. getAuthService builds a new AuthorizationService on
 * each call, using AuthConfig's connection builder.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Context;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

/**
 * Holds the OpenID AuthState of the app, kept in the account preferences through
 * SharedPreferencesRepository, and the AuthorizationService that talks to the provider.
 */
public class AuthStateManager {

    private static AuthStateManager sInstance;

    private final Context mContext;
    private final SharedPreferencesRepository mRepository;
    private AuthState mCurrent;

    private AuthStateManager(Context context) {
        mContext = context.getApplicationContext();
        mRepository = new SharedPreferencesRepository(mContext);
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthStateManager(context);
        }
        return sInstance;
    }

    /**
     * The lazy load from storage, or the creation of a fresh state, happens under the instance
     * lock.
     */
    public synchronized AuthState getCurrent() {
        if (mCurrent == null) {
            mCurrent = mRepository.getAuthState();
            if (mCurrent == null) {
                mCurrent = new AuthState(getAuthConfig());
            }
        }
        return mCurrent;
    }

    /**
     * Persists the state and caches it; both update methods end here.
     */
    private AuthState replace(AuthState state) {
        mRepository.saveAuthState(state);
        mCurrent = state;
        return state;
    }

    public AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        // AuthState.update records either the response or the exception, and the changed state is
        // then saved.
        current.update(response, ex);
        return replace(current);
    }

    public AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }

    public AuthorizationServiceConfiguration getAuthConfig() {
        AuthConfig config = AuthConfig.getInstance(mContext);
        // Only the authorization and token endpoints are passed; the user-info endpoint is not
        // part of this configuration.
        return new AuthorizationServiceConfiguration(config.getAuthEndpointUri(), config.getTokenEndpointUri());
    }

    /**
     * Each call returns a new AuthorizationService, which has a dispose method, so the caller owns
     * every service it gets.
     */
    public AuthorizationService getAuthService() {
        return new AuthorizationService(mContext, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(AuthConfig.getInstance(mContext).getConnectionBuilder())
                .build());
    }
}
