/*
 * Completes an OpenID Connect login when the authorization redirect returns to this activity.
 * onCreate reads the authorization response and error from the launching intent and records them
 * in the shared auth state. It then exchanges the authorization code and the stored PKCE code
 * verifier for tokens, sending the client secret in the request body. On success it starts
 * TokenService, whose result arrives through the receiver registered in onResume; RESULT_OK
 * triggers a GET of the user-info endpoint with the access token as a bearer header. The JSON
 * reply goes to the service client and a login flag is saved. Navigation depends on
 * SplashScreen.mPresentActivity, and failures in the token, broadcast and request callbacks open
 * the catalog and finish.
 */
package com.zendanor.client.android.bookstore.openID;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.elsapac.android.ebookstore.R;

import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

public class OpenIDAuthActivity extends Activity {

  private AuthorizationService mAuthService;
  private AuthConfig mAuth;
  private ServiceClient client;
  /**
   * Created lazily by the receiver on its first RESULT_OK and stopped in onDestroy;
   * callUserDetailsAPI adds to it without a null check, so that creation must come first.
   */
  RequestQueue requestQueue;
  Context context;
  public static final String BSA_EBOOK = "BSA_EBOOK";
  /**
   * Key in the BSA_EBOOK preferences, set to the string "true" once user info has been received.
   */
  public static final String IS_LOGIN = "IS_LOGIN";
  private static final String USER_DETAILS_URL = "https://sso.example/connect/userinfo";
    private ProgressBar progressBar;
  private AuthStateManager authStateManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_openid_auth);

    progressBar = findViewById(com.zendanor.ebindia.android.journal.R.id.progressBar);
    client = BookstoreClient.getInstance(this);
    // Both fromIntent calls return null when the intent carries no response or no error, so a
    // plain launch takes the "authorization failed" branch.
    AuthorizationResponse resp = AuthorizationResponse.fromIntent(getIntent());
    AuthorizationException ex = AuthorizationException.fromIntent(getIntent());

    authStateManager = AuthStateManager.getInstance(this);
    mAuth = AuthConfig.getInstance(this);

    if (resp != null) {
      Log.v("@@@@@@@@", "resp in LoginAuth");
      // The error is stored alongside the response, but only when a response is present.
      authStateManager.updateAfterAuthorization(resp, ex);
    }

    if (resp != null) {

      // ClientSecretPost adds client_id and client_secret as form parameters of the token request.
      ClientSecretPost clientSecretPost = new ClientSecretPost(mAuth.clientSecret);
      TokenRequest tokenRequest =
              new TokenRequest.Builder(authStateManager.getAuthConfig(), mAuth.getClientId())
                      .setAuthorizationCode(resp.authorizationCode)
                      .setRedirectUri(mAuth.getRedirectUri())
                      .setCodeVerifier(new SharedPreferencesRepository(this).getCodeVerifier())
                      .build();

      mAuthService = authStateManager.getAuthService();

      // The callback runs asynchronously, so onCreate returns and the activity stays open until it
      // fires.
      mAuthService.performTokenRequest(tokenRequest, clientSecretPost, new AuthorizationService.TokenResponseCallback() {
        @Override
        public void onTokenRequestCompleted(@Nullable TokenResponse response, @Nullable AuthorizationException ex) {

          if(ex==null){
            Log.d("Test","token response received");

            // Stores the tokens in the shared state so TokenService and the receiver can read them
            // through getCurrent.
            authStateManager.updateAfterTokenResponse(response, ex);

            progressBar.setVisibility(View.VISIBLE);
            // TokenService answers by broadcast, which reaches the receiver only while this
            // activity is resumed.
            startService(new Intent(OpenIDAuthActivity.this, TokenService.class));

          }else {
            Log.d("Token","exceptions are :-"+ex);
            startActivity(new Intent(OpenIDAuthActivity.this, CatalogRecylerviewActivity.class));

            finish();
          }

        }
      });

    } else {
      Toast.makeText(OpenIDAuthActivity.this, "authorization failed ", Toast.LENGTH_LONG).show();
      startActivity(new Intent(OpenIDAuthActivity.this, CatalogRecylerviewActivity.class));
      finish();
    }
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(final Context context, Intent intent) {

      Bundle bundle = intent.getExtras();
      int resultCode;

      if (bundle != null) {

        // getInt yields 0 (RESULT_CANCELED) when the key is missing; RESULT_OK is -1, so a missing
        // value takes the else branch. A null bundle does nothing at all.
        resultCode = bundle.getInt(TokenService.RESULT);

        if (resultCode == RESULT_OK) {

          Log.d("volley","Inside Broadcast recevier");
          if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
          }
          // Reads the access token after TokenService has had the chance to refresh it.
          callUserDetailsAPI(authStateManager.getCurrent().getAccessToken());

        } else {

          startActivity(new Intent(OpenIDAuthActivity.this, CatalogRecylerviewActivity.class));
          finish();
          Toast.makeText(OpenIDAuthActivity.this,"Inside Broadcast receiver",Toast.LENGTH_LONG).show();
        }
      }
    }
  };

  private void callUserDetailsAPI(final String accessToken){

    Log.d("volley accesstoken","requesting user details");
    // The endpoint comes from AuthConfig; a null Request body makes this a plain GET.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
            AuthConfig.getInstance(this).getUserInfoEndpointUri().toString(), null,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject jsonResponse) {

                Log.d("volley", jsonResponse.toString());
                try {

                                  client.makeOpenIDAuthRequest(jsonResponse.toString());

                                        // Mode 0 is MODE_PRIVATE.
                                        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(BSA_EBOOK, 0);
                                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                                        prefsEditor.putString(IS_LOGIN, "true");
                                        prefsEditor.apply();

                                        // Picks the opposite screen: bookshelf leads to catalog
                                        // and catalog to bookshelf. Any other value leaves this
                                        // activity open with no navigation, and a null value
                                        // throws, which the catch turns into opening the catalog.
                                        if(SplashScreen.mPresentActivity.equalsIgnoreCase("BookshelfRecyclerActivity")){
                                                Intent intent = new Intent(OpenIDAuthActivity.this,CatalogRecylerviewActivity.class);
                                                startActivity(intent);
                                                finish();
                                        } else if(SplashScreen.mPresentActivity.equalsIgnoreCase("CatalogRecylerviewActivity")){
                                            Intent intent = new Intent(OpenIDAuthActivity.this,BookshelfRecyclerActivity.class);
                                            startActivity(intent);
                                            finish();

                                        }

                } catch (Exception e) {
                  // Exceptions from the client call or from navigation are logged, and the
                  // catalog is opened.
                  e.printStackTrace();
                  startActivity(new Intent(OpenIDAuthActivity.this,CatalogRecylerviewActivity.class));
                  finish();
                  Toast.makeText(OpenIDAuthActivity.this, OpenIDAuthActivity.this.getResources().getString(R.string.volley_error), Toast.LENGTH_LONG).show();
                }
              }
            }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        VolleyLog.d("volley", "Error: " + error.getMessage());
        startActivity(new Intent(OpenIDAuthActivity.this,CatalogRecylerviewActivity.class));
        finish();
        Toast.makeText(OpenIDAuthActivity.this, OpenIDAuthActivity.this.getResources().getString(R.string.volley_error), Toast.LENGTH_LONG).show();
      }
    }){

      // Volley calls this for each request; the bearer token captured from the receiver authorises
      // the user-info call.
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json");
        params.put("Authorization", "Bearer "+accessToken);
        return params;
      }
    };
    // Relies on the receiver having created requestQueue before calling this method.
    requestQueue.add(jsonObjectRequest);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume; the receiver is registered only between onResume
    // and onPause.
    unregisterReceiver(receiver);
  }

  @Override
  protected void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter(TokenService.PACKAGE_NAME);
    // The RECEIVER_NOT_EXPORTED flag exists from API 33 and stops broadcasts from other apps
    // reaching this receiver; older versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
        // Hides the spinner shown while TokenService runs once the activity is no longer visible.
        progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (requestQueue != null) {
      // Cancels dispatch of any user-info request still queued when the activity is destroyed.
      requestQueue.stop();
    }
  }
}
