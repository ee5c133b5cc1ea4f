/*
 * Runs the OpenID sign-in end to end under Robolectric. The catalogue asks for sign-in, AppAuth's
 * management activity sends a browser intent, and a plain HTTP request plays the browser against
 * the local provider. The redirect goes back through AppAuth to OpenIDAuthActivity. That screen
 * starts TokenService to exchange the code; the test runs the service by hand, and the screen then
 * opens the catalogue. Each test gets cleared singletons, a server on port 8765 and a master key
 * created before the client.
 */
package com.zendanor.client.android.bookstore.openID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.server.StandInServer;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;

/** OpenID sign-in from the store through AppAuth and the stand-in provider, back to OpenIDAuthActivity and the store. */
@RunWith(RobolectricTestRunner.class)
public class OpenIDAuthActivityTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private StandInServer server;
    private ServiceClient client;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the singletons would otherwise keep an earlier test's application
        Singletons.clear(BookstoreClient.class, StorageFactory.class, GoogleVersionPreferences.class, SQLLiteHelper.class,
                AuthConfig.class, AuthStateManager.class);
        // the port that server.url and res/raw/auth_config.json name: loadOpenIDAuth reads the
        // configuration again
        server = StandInServer.start(8765);
        context = RuntimeEnvironment.getApplication();
        // The security module's master key is created before BookstoreClient is first obtained.
        SecurityProvider.getSecurityModule(context, 0).createMasterKey();
        client = BookstoreClient.getInstance(context);
        // The client's requests go to this test's server.
        client.setHost(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInReachesTheStoreAndOpensTheCatalogue() throws Exception {
        // the account icon of the store asks BaseActivity.loadOpenIDAuth, which hands the request
        // to AppAuth; AppAuth opens the provider's page in the device's browser
        installBrowser();
        BaseActivity store = Robolectric.buildActivity(CatalogRecylerviewActivity.class).setup().get();
        store.loadOpenIDAuth();
        // loadOpenIDAuth only starts AppAuth's management activity. Robolectric records that
        // intent, and the test builds the activity from it.
        Intent management = shadowOf(store).getNextStartedActivity();
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, management).setup();
        // The management activity's next intent is the browser intent, whose data is the
        // provider's authorization URL.
        Intent page = shadowOf(appAuth.get()).getNextStartedActivity();
        // the browser: the provider signs in and redirects to the app's scheme
        HttpURLConnection browser = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        // Redirects are not followed, so the Location header gives the app-scheme URI that a
        // browser would hand back to the app.
        browser.setInstanceFollowRedirects(false);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
        RedirectUriReceiverActivity receiver =
                Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirect).setup().get();
        // The receiver forwards the result to the management activity as a new intent. Pausing and
        // resuming around it mirror the activity coming back to the front.
        appAuth.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        // The management activity then starts OpenIDAuthActivity with the result.
        Intent landing = shadowOf(appAuth.get()).getNextStartedActivity();
        assertEquals(OpenIDAuthActivity.class.getName(), landing.getComponent().getClassName());
        // the screen the sign-in was asked from (the bookshelf); the other one opens afterwards
        SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";

        ActivityController<OpenIDAuthActivity> screen = Robolectric.buildActivity(OpenIDAuthActivity.class, landing).setup();
        Intent tokenService = null;
        // Polls up to 200 times, idling the main looper and sleeping 50 ms each time, which comes
        // to roughly 10 s, until the token service is started.
        for (int i = 0; i < 200 && tokenService == null; i++) {
            idle();
            tokenService = shadowOf(screen.get()).getNextStartedService();
        }
        assertNotNull("the code is exchanged for a token", tokenService);
        // Robolectric does not run started services, so TokenService is created and given one
        // start command here.
        Robolectric.buildService(TokenService.class, tokenService).create().startCommand(0, 1);
        Intent next = null;
        // Polls the same way for the next screen, which opens once the token exchange has
        // finished.
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(screen.get()).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals(CatalogRecylerviewActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in is recorded as the string "true", the client gains a user id, and Elan_ID holds
        // the value the provider returned.
        assertEquals("true", context.getSharedPreferences(OpenIDAuthActivity.BSA_EBOOK, 0).getString(OpenIDAuthActivity.IS_LOGIN, null));
        assertNotNull(client.getUserId());
        assertEquals("E-1001", context.getSharedPreferences("prefs", 0).getString("Elan_ID", null));
    }

    /** A browser on the device, as AppAuth looks for one (a full browser for http and https, with signatures). */
    private void installBrowser() {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        pm.getInternalMutablePackageInfo("org.example.browser").signatures = new Signature[]{new Signature("00")};
    }

    private static void idle() throws InterruptedException {
        // Runs posted main-thread work, then sleeps so background threads can post more before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
