package com.zendanor.ioffline.sdk.eservice.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An .ipef file opened through SplashScreen's VIEW intent, against the stand-in institution services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundProcessTest {

    private StandInServer server;
    private ServiceClient client;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Singletons.clear(BookstoreClient.class, StorageFactory.class, GoogleVersionPreferences.class, PersistentStorage.class);
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SecurityProvider.getSecurityModule(context, 0).createMasterKey();
        client = BookstoreClient.getInstance(context);
        client.setHost(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ipefOpenedThroughSplashScreenGivesShelfRowAndKeyThenTheBookshelf() throws Exception {
        String ipef = ipefFile("1001", "epub");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(ipef)));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, view).setup().get();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals(BookshelfRecyclerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ipef", next.getStringExtra("launch"));
        ShelfItem row = StorageFactory.getInstance(context).getStorage().getBookshelfItem("1001_7");
        assertNotNull(row);
        assertEquals("The Quiet Harbour", row.getName());
        assertEquals(13, (int) row.getBookType());
        assertEquals("u-42", row.getUserId());
        String[] pending = context.getSharedPreferences("pending_download_url", 0)
                .getString("1001_7", "").split("@");
        assertTrue(pending[0], pending[0].startsWith(server.getUrl()) && pending[0].endsWith(".ief"));
        assertEquals(32, pending[1].length());
        assertEquals(16, pending[2].length());
        assertEquals("2", client.getSetting().get("loginlevel"));

        // the device is registered once; opening the file again finds the book on the shelf
        assertEquals("processed", new BackgroundProcess(context).doInBackground(ipef));
    }

    @Test
    public void expiredEntitlementIsRefused() throws Exception {
        assertEquals(BackgroundProcess.EXPIRED, new BackgroundProcess(context).doInBackground(ipefFile("1006", "epub")));
        assertNull(StorageFactory.getInstance(context).getStorage().getBookshelfItem("1006_7"));
        assertNull(context.getSharedPreferences("pending_download_url", 0).getString("1006_7", null));
    }

    /** The .ipef the institution's pre-entitlement POST gives, as BookDownloadService1 asks for it, saved to a file. */
    private String ipefFile(String bookId, String format) throws Exception {
        JSONObject user = new JSONObject().put("userType", "2").put("bookId", bookId).put("userId", "u-42")
                .put("institutionId", "inst-7").put("bookFormat", format).put("siteCode", "site-3").put("enc", "No");
        JSONObject request = new JSONObject().put("apiKey", IWebService.ipc_Constants.get("apiKey"))
                .put("siteVersion", "8.1").put("userDetails", user);
        String url = server.getUrl() + "api/1.0/entitlement/preentitlement";
        JSONObject answer = new JSONObject(new PostRequest(url, request, null).execute().toString());
        assertEquals(1, answer.getInt("status"));
        File file = new File(context.getExternalFilesDir(null), bookId + ".ipef");
        Files.write(file.toPath(), answer.getString("data").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
