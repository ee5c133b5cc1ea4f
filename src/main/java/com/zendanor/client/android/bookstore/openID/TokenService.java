/*
 * Background service that makes sure the shared auth state holds a usable access token and reports
 * the outcome by broadcast. onHandleIntent checks the current state. If a refresh is needed, it
 * sends a refresh-token request with client-secret-post over the configured connection builder. On
 * success it stores the response, copies the ID token into StoreHome.Token and broadcasts
 * RESULT_OK; on error it broadcasts RESULT_CANCELED. If no refresh is needed, it broadcasts
 * RESULT_OK at once. Broadcasts use the PACKAGE_NAME action and are limited to this app, matching
 * the filter OpenIDAuthActivity registers.
 */
package com.zendanor.client.android.bookstore.openID;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zendanor.client.android.bookstore.activity.StoreHome;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class TokenService extends IntentService {
  public static final String PACKAGE_NAME = "com.zendanor.client.android.bookstore.OpenId";
  public static final String RESULT = "result";
  private AuthStateManager mStateManager;
  private ExecutorService mExecutor;
  /**
   * Starts cancelled and is set to RESULT_OK just before each success broadcast.
   */
  private int result = Activity.RESULT_CANCELED;

  public TokenService() {
    super("TokenService");
  }

  private  void sendAuthBroadCast(int result1) {
    Intent authBroadCastReceiverIntent = new Intent(PACKAGE_NAME);
    // Restricting the intent to this package keeps the result from reaching receivers in other
    // apps.
    authBroadCastReceiverIntent.setPackage(getPackageName());
    authBroadCastReceiverIntent.putExtra(RESULT, result1);
    sendBroadcast(authBroadCastReceiverIntent);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {

    final AuthStateManager authStateManager = AuthStateManager.getInstance(this);
    final AuthState currentState = authStateManager.getCurrent();
    mExecutor = Executors.newSingleThreadExecutor();
    AuthConfig authConfig =  AuthConfig.getInstance(this);

    // True when the access token is missing, expired or close to expiry, so a still-valid token
    // skips the network call.
    if (currentState.getNeedsTokenRefresh()) {
      ClientSecretPost clientSecretPost = new ClientSecretPost(authStateManager.getCurrent().getClientSecret());
      TokenRequest request = currentState.createTokenRefreshRequest();

      AuthorizationService authorizationService = new AuthorizationService(
              TokenService.this,
              new AppAuthConfiguration.Builder()
                      .setConnectionBuilder(authConfig.getConnectionBuilder())
                      .build());

      // The request is asynchronous, so onHandleIntent returns before this callback runs and the
      // broadcast is sent from the callback.
      authorizationService.performTokenRequest(request,clientSecretPost ,new AuthorizationService.TokenResponseCallback() {
        @Override
        public void onTokenRequestCompleted(
                TokenResponse tokenResponse,
                AuthorizationException ex) {

          // This AuthorizationService serves only this one request, so it is disposed before the
          // result is handled.
          authorizationService.dispose();
          // On error a cancelled result is broadcast, so the activity learns the outcome.
          if (ex != null) {
            ex.printStackTrace();
            Log.d("Token",""+ex.errorDescription);
            sendAuthBroadCast(Activity.RESULT_CANCELED);
          } else {
            Log.d("Token Test","token response received");

            authStateManager.updateAfterTokenResponse(tokenResponse, ex);
            StoreHome.Token = currentState.getIdToken();
            Log.d("Token Refresh","access token refreshed");
            result = Activity.RESULT_OK;
            sendAuthBroadCast(result);

          }
        }
      });
    } else {
      Log.d("Token Refresh else","access token still valid");
      result = Activity.RESULT_OK;
      sendAuthBroadCast(result);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // If the process is killed before onHandleIntent finishes, the system restarts the service and
    // delivers the same intent again.
    return START_REDELIVER_INTENT;
  }

}
