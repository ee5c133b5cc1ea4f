package com.zendanor.ioffline.sdk.eservice.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.soldebex.SoldeBexActivity;
import com.zendanor.standin.server.StandInServer;

import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An .ipef file opened through SplashScreen's VIEW intent, against the stand-in institution services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundProcessTest {

    private StandInServer server;
    private ServiceClient client;
    private Application context;

    @Before
    public void setUp() throws Exception {
        Singletons.clear(BookstoreClient.class, StorageFactory.class, GoogleVersionPreferences.class, PersistentStorage.class);
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // a device's app-specific storage (.../Android/data/<package>/files), with room for downloads
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory()
                .create("device").resolve("Android/data/com.zendanor.elsapac.android.ebookstore/files"));
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 100000, 100000);
        SecurityProvider.getSecurityModule(context, 0).createMasterKey();
        client = BookstoreClient.getInstance(context);
        client.setHost(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ipefOpenedThroughSplashScreenGivesARowWhoseEpubDownloadsAndOpensInTheReader() throws Exception {
        String ipef = ipefFile("1001", "epub");
        Intent next = openThroughSplashScreen(ipef);

        assertEquals(BookshelfRecyclerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ipef", next.getStringExtra("launch"));
        ShelfItem row = StorageFactory.getInstance(context).getStorage().getBookshelfItem("1001_7");
        assertNotNull(row);
        assertEquals("The Quiet Harbour", row.getName());
        assertEquals(13, (int) row.getBookType());
        assertEquals("u-42", row.getUserId());
        String[] pending = context.getSharedPreferences("pending_download_url", 0)
                .getString("1001_7", "").split("@");
        assertTrue(pending[0], pending[0].startsWith(server.getUrl() + "content/institution/1001.epub.ief"));
        assertEquals(32, pending[1].length());
        assertEquals(16, pending[2].length());
        assertEquals("2", client.getSetting().get("loginlevel"));

        // the device is registered once; opening the file again finds the book on the shelf
        assertEquals("processed", new BackgroundProcess(context).doInBackground(ipef));

        // the download the new row asked for fetches the content pack; the row then opens the reader on its first chapter
        Intent open = downloadAndOpenFromTheRow("1001_7", "The Quiet Harbour");
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(ReaderActivity.class, open).setup();
        Intent[] reader = new Intent[1];
        DemoShelf.waitFor(() -> reader[0] != null || (reader[0] = shadowOf(context).getNextStartedActivity()) != null);
        EPUBReader book = Robolectric.buildActivity(EPUBReader.class, reader[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(book.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data.contains("Chapter 1"));
    }

    @Test
    public void pdfOfAnIpefDownloadsAndOpensFromItsRowInTheViewer() throws Exception {
        openThroughSplashScreen(ipefFile("1002", "pdf"));

        Intent open = downloadAndOpenFromTheRow("1002_8", "Cell Biology Notes");
        assertEquals(SoldeBexActivity.class.getName(), open.getComponent().getClassName());
        SoldeBexActivity viewer = Robolectric.buildActivity(SoldeBexActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PDFDoc doc = ((PdfViewCtrlTabHostFragment2) viewer.getSupportFragmentManager()
                .findFragmentById(com.zendanor.client.android.commons.R.id.fragment_container)).getPDFViewCtrl().getDoc();
        assertTrue(new PDFTextStripper().getText(doc.getPDDocument()).contains("Cell Biology Notes"));
    }

    @Test
    public void expiredEntitlementIsRefused() throws Exception {
        assertEquals(BackgroundProcess.EXPIRED, new BackgroundProcess(context).doInBackground(ipefFile("1006", "epub")));
        assertNull(StorageFactory.getInstance(context).getStorage().getBookshelfItem("1006_7"));
        assertNull(context.getSharedPreferences("pending_download_url", 0).getString("1006_7", null));
    }

    /** Opens the file as its VIEW intent does and returns the screen SplashScreen goes on to. */
    private Intent openThroughSplashScreen(String ipef) throws Exception {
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
        return next;
    }

    /** Runs the download that the new row asked for, then taps the row: the screen it opens. */
    private Intent downloadAndOpenFromTheRow(String bookId, String title) throws Exception {
        DemoShelf.runStartedDownload(context);
        DemoShelf.waitFor(() -> StorageFactory.getInstance(context).getStorage().getBookshelfItem(bookId).getDownloadStatus() == 2);
        DemoShelf.openFromShelf(context, title);
        return shadowOf(context).getNextStartedActivity();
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
