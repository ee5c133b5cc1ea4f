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

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.PhoneReceivers;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.elsapac.android.ebookstore.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An .ipef file opened through SplashScreen's VIEW intent, against the stand-in institution services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneReceivers.class)
public class BackgroundProcessTest {

    private StandInServer server;
    private ServiceClient client;
    private Application context;

    @Before
    public void setUp() throws Exception {
        // Resets static instances and earlier downloads so that no test sees another's rows or
        // files.
        Singletons.clear(BookstoreClient.class, StorageFactory.class, GoogleVersionPreferences.class, PersistentStorage.class);
        DemoShelf.clearDownloads();
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // a device's app-specific storage (.../Android/data/<package>/files), with room for downloads
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory()
                .create("device").resolve("Android/data/com.zendanor.elsapac.android.ebookstore/files"));
        // ShadowStatFs takes block count, free blocks and available blocks; 100000 of each gives
        // downloads room, and the no-room tests register 0 free and 0 available instead.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 100000, 100000);
        // The security module's master key is created before any file is processed.
        SecurityProvider.getSecurityModule(context, 0).createMasterKey();
        client = BookstoreClient.getInstance(context);
        client.setHost(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The row is keyed "1001_7", carries the name, book type 13 and user "u-42", and the shelf is
     * marked as launched from an ipef.
     */
    @Test
    public void ipefOpenedThroughSplashScreenGivesARowWhoseEpubDownloadsAndOpensInTheReader() throws Exception {
        String ipef = ipefFile("1001", "epub");
        ActivityController<BookshelfRecyclerActivity> shelf = openThroughSplashScreen(ipef);

        assertEquals("ipef", shelf.getIntent().getStringExtra("launch"));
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
        Intent open = downloadAndOpenFromTheRow(shelf, "1001_7");
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(ReaderActivity.class, open).setup();
        Intent[] reader = new Intent[1];
        // A one-element array keeps the intent the lambda takes, and once it is set the || stops
        // further polls from taking more.
        DemoShelf.waitFor(() -> reader[0] != null || (reader[0] = shadowOf(context).getNextStartedActivity()) != null);
        EPUBReader book = Robolectric.buildActivity(EPUBReader.class, reader[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(book.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data.contains("Chapter 1"));
    }

    @Test
    public void pdfOfAnIpefDownloadsAndOpensFromItsRowInTheViewer() throws Exception {
        ActivityController<BookshelfRecyclerActivity> shelf = openThroughSplashScreen(ipefFile("1002", "pdf"));

        Intent open = downloadAndOpenFromTheRow(shelf, "1002_8");
        assertEquals(SoldeBexActivity.class.getName(), open.getComponent().getClassName());
        SoldeBexActivity viewer = Robolectric.buildActivity(SoldeBexActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer's fragment holds the PDFViewCtrl; its document text, read with PDFBox, must
        // contain the book's title.
        PDFDoc doc = ((PdfViewCtrlTabHostFragment2) viewer.getSupportFragmentManager()
                .findFragmentById(com.zendanor.client.android.commons.R.id.fragment_container)).getPDFViewCtrl().getDoc();
        assertTrue(new PDFTextStripper().getText(doc.getPDDocument()).contains("Cell Biology Notes"));
    }

    @Test
    public void deleteFromTheRowsMenuRemovesTheBooksFilesAndItsRow() throws Exception {
        RecyclerView list = download(openThroughSplashScreen(ipefFile("1001", "epub")), "1001_7");
        // The EPUB is unpacked under this path in the app's files folder, named after the cpUid
        // and the row key.
        File folder = new File(context.getExternalFilesDir(null), "Android/data/com.zendanor.elsapac.android.ebookstore/book/"
                + GoogleVersionPreferences.getGoogleAppVersion(context).getcpUid() + "/1001_7");
        assertTrue(folder.exists());

        DemoShelf.deleteFromTheRowsMenu(context, list, "1001");
        // Deleting can either drop the row or leave it showing "Download", and both count.
        DemoShelf.waitFor(() -> !folder.exists()
                && (list.getAdapter().getItemCount() == 0 || DemoShelf.buttonText(list, "1001").equals("Download")));
    }

    @Test
    public void deleteFromTheMenuOfARowBoundBeforeTheLastRemovesThatBookAlone() throws Exception {
        download(openThroughSplashScreen(ipefFile("1001", "epub")), "1001_7");
        ActivityController<BookshelfRecyclerActivity> shelf = openThroughSplashScreen(ipefFile("1002", "pdf"));
        RecyclerView list = download(shelf, "1002_8");
        File app = new File(context.getExternalFilesDir(null), "Android/data/com.zendanor.elsapac.android.ebookstore");
        File pdf = new File(app, "ebooks/1002_8.pdf");
        File epub = new File(app, "book/" + GoogleVersionPreferences.getGoogleAppVersion(context).getcpUid() + "/1001_7");
        // The 1001 row is laid out last, so the 1002 row that is deleted was bound before it.
        assertEquals("1001", list.getChildAt(list.getChildCount() - 1).findViewById(R.id.card_view_list).getTag());
        assertTrue(pdf.exists() && epub.exists());

        DemoShelf.deleteFromTheRowsMenu(context, list, "1002");
        // Only the PDF file and its row go; the EPUB folder stays and its row still opens the
        // reader.
        DemoShelf.waitFor(() -> !pdf.exists() && list.getAdapter().getItemCount() == 1);
        assertTrue(epub.exists());
        DemoShelf.tap(list, "1001");
        assertEquals(ReaderActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowTappedWhileThePackDownloadsLeavesItDownloadingOnce() throws Exception {
        ActivityController<BookshelfRecyclerActivity> shelf = openThroughSplashScreen(ipefFile("1001", "epub"));
        RecyclerView list = shelf.get().findViewById(R.id.recycler_view);
        DemoShelf.runStartedDownloads(context);
        // a tap at once on the row, which shows the download waiting; the service takes its start
        DemoShelf.row(list, "1001").findViewById(R.id.rel_text_update).performClick();

        download(shelf, "1001_7");
        Thread.sleep(1000); // the starts queued behind the download change nothing
        // Status stays 2 after a second of waiting, so the extra start changed nothing.
        assertEquals(2, StorageFactory.getInstance(context).getStorage().getBookshelfItem("1001_7").getDownloadStatus());
    }

    @Test
    public void rowWhosePackFoundNoRoomDownloadsFromATapOnceThereIsRoom() throws Exception {
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 0, 0); // the phone is full
        ActivityController<BookshelfRecyclerActivity> shelf = openThroughSplashScreen(ipefFile("1001", "epub"));
        DemoShelf.runStartedDownloads(context);
        // The service is taken to have given up once its map of running tasks is empty.
        DemoShelf.waitFor(() -> BookDownloadService1.concurrentHashMap_asynctask.isEmpty()); // the service gave up on it

        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 100000, 100000);
        DemoShelf.tap(shelf.get().findViewById(R.id.recycler_view), "1001");
        download(shelf, "1001_7");
    }

    @Test
    public void packThatFindsNoRoomIsReportedToTheReader() throws Exception {
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 0, 0); // the phone is full
        openThroughSplashScreen(ipefFile("1001", "epub"));
        DemoShelf.runStartedDownloads(context);
        DemoShelf.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Not enough free space to download the book!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With no room, an alert shows its message and the row is left at status 6.
        assertEquals(6, StorageFactory.getInstance(context).getStorage().getBookshelfItem("1001_7").getDownloadStatus());
    }

    @Test
    public void packWhoseEarlierDownloadBrokeOffDownloadsWholeAndOpens() throws Exception {
        // an earlier download of the pack broke off midway and left its part file behind
        File part = new File(context.getExternalFilesDir(null), "Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/1001_7.tmp");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), "PK\3\4 part of an earlier download".getBytes(StandardCharsets.UTF_8));

        Intent open = downloadAndOpenFromTheRow(openThroughSplashScreen(ipefFile("1001", "epub")), "1001_7");
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void expiredEntitlementIsRefused() throws Exception {
        // An expired entitlement returns EXPIRED and leaves neither a row nor a pending download
        // entry.
        assertEquals(BackgroundProcess.EXPIRED, new BackgroundProcess(context).doInBackground(ipefFile("1006", "epub")));
        assertNull(StorageFactory.getInstance(context).getStorage().getBookshelfItem("1006_7"));
        assertNull(context.getSharedPreferences("pending_download_url", 0).getString("1006_7", null));
    }

    /**
     * Opens the file as its VIEW intent does, and returns the screen SplashScreen goes on to (the
     * shelf, in the list view), on display, with the splash screen that it covers paused.
     */
    private ActivityController<BookshelfRecyclerActivity> openThroughSplashScreen(String ipef) throws Exception {
        // The media permissions are granted up front so the splash screen finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // commit() writes at once, so SplashScreen reads the list view type.
        context.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "list").commit(); // as the reader set it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(ipef)));
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, view).setup();
        Intent next = null;
        // Waits up to 400 rounds of 50 ms, about 20 seconds, for the splash screen to start its
        // next screen; if none starts, next stays null and the test fails on the next line.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(BookshelfRecyclerActivity.class.getName(), next.getComponent().getClassName());
        splash.pause();
        return Robolectric.buildActivity(BookshelfRecyclerActivity.class, next).setup();
    }

    /**
     * Hands the downloads the app asked for to the download service, and waits for the book's row
     * on the shelf on display to show it downloaded; returns the shelf list.
     */
    private RecyclerView download(ActivityController<BookshelfRecyclerActivity> shelf, String bookId) throws Exception {
        RecyclerView list = shelf.get().findViewById(R.id.recycler_view);
        DemoShelf.runStartedDownloads(context);
        // Rows are found by book id without the suffix: "1001_7" gives "1001".
        String rowId = bookId.split("_")[0];
        DemoShelf.waitFor(() -> DemoShelf.buttonText(list, rowId).equals("Read")
                && StorageFactory.getInstance(context).getStorage().getBookshelfItem(bookId).getDownloadStatus() == 2);
        return list;
    }

    /** Downloads the book on the shelf on display, then taps its row there: the screen it opens, which covers the shelf. */
    private Intent downloadAndOpenFromTheRow(ActivityController<BookshelfRecyclerActivity> shelf, String bookId) throws Exception {
        // The shelf is paused as a covered screen would be, after the tap queues the screen that
        // opens.
        DemoShelf.tap(download(shelf, bookId), bookId.split("_")[0]);
        shelf.pause();
        return shadowOf(context).getNextStartedActivity();
    }

    /** The .ipef the institution's pre-entitlement POST gives, as BookDownloadService1 asks for it, saved to a file. */
    private String ipefFile(String bookId, String format) throws Exception {
        // The user details the pre-entitlement request sends, with "enc" set to "No"; bookId and
        // format choose the book and its file type.
        JSONObject user = new JSONObject().put("userType", "2").put("bookId", bookId).put("userId", "u-42")
                .put("institutionId", "inst-7").put("bookFormat", format).put("siteCode", "site-3").put("enc", "No");
        JSONObject request = new JSONObject().put("apiKey", IWebService.ipc_Constants.get("apiKey"))
                .put("siteVersion", "8.1").put("userDetails", user);
        String url = server.getUrl() + "api/1.0/entitlement/preentitlement";
        JSONObject answer = new JSONObject(new PostRequest(url, request, null).execute().toString());
        // Status 1 is taken as success; the answer's "data" field is saved as <bookId>.ipef in the
        // app's files folder.
        assertEquals(1, answer.getInt("status"));
        File file = new File(context.getExternalFilesDir(null), bookId + ".ipef");
        Files.write(file.toPath(), answer.getString("data").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
