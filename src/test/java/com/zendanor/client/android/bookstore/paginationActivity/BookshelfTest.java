/*
 * Drives the bookshelf end to end against one server started for the whole class, signing the demo
 * reader in again before each test. Each test reaches the shelf through DemoShelf helpers and acts
 * on rows, buttons and started intents through Robolectric shadows. It then polls storage or the
 * row with DemoShelf.waitFor, because downloads, unpacking and fetches finish off the main thread.
 * The PhoneDownloadManager shadow registered in @Config serves the downloads, and its static
 * network latch lets a test hold one open. Tests that change shared state, such as the server's
 * end date or that latch, restore or release it in a finally block so later tests are not left
 * waiting or blocked.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.PhoneDownloadManager;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.activity.AppHost;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogBookinfoActivity;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.server.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * The bookshelf and its background work against the stand-in server, signed in as its demo
 * reader: the shelf, book detail, downloads, covers, the image shelf and the copy and print policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDownloadManager.class)
public class BookshelfTest {

    /**
     * Static so that one server serves every test in the class: startServer creates it before the
     * first test and stopServer shuts it down after the last.
     */
    private static StandInServer server;
    private Application app;
    /**
     * The signed-in client from DemoShelf.signIn. Tests call its sync, copy, print and cover
     * methods directly.
     */
    private ServiceClient client;
    /**
     * Tests read download status, file paths, covers and policies from it to confirm what the
     * screens did.
     */
    private Storage storage;

    @BeforeClass
    public static void startServer() throws Exception {
        // the port of server.url in assets/deviceconfig.properties, which the book config fetch reads
        server = StandInServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs the demo reader in and syncs the shelf, as the launcher, sign-in and sync do. */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // app-specific storage where a device has it (.../Android/data/<package>/files), whose
        // name the reader checks to find the unpacked book
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory()
                .create("device").resolve("Android/data/com.zendanor.elsapac.android.ebookstore/files"));
        client = DemoShelf.signIn(app, server);
        // Taken after sign-in from the StorageFactory instance, so it holds what the sign-in sync
        // stored.
        storage = StorageFactory.getInstance(app).getStorage();
    }

    @Test
    public void epubTappedOnItsRowIsUnpackedEncryptedOpensFromItsRowAndFillsTheImageShelf() throws Exception {
        // The shelf list comes back with book 1001 already fetched and unpacked, so its page file
        // can be read at once.
        RecyclerView list = DemoShelf.download(app, "1001");
        String uid = GoogleVersionPreferences.getGoogleAppVersion(app).getuId();
        // The unpacked chapter lies under the app's external files directory, in a folder keyed
        // first by the user id and then by the book id.
        File page = new File(app.getExternalFilesDir(null),
                "Android/data/com.zendanor.elsapac.android.ebookstore/book/" + uid + "/1001/OEBPS/chapter1.xhtml");
        // The stored page must not contain its plain text, which shows that the page was written
        // encrypted.
        assertFalse(new String(Files.readAllBytes(page.toPath())).contains("Chapter 1"));
        // The page key is the book's stored identifier, decrypted by security module 0. Decrypting
        // the page with that key must give the chapter text back.
        String key = SecurityProvider.getSecurityModule(app, 0)
                .decryptUserId(GoogleVersionPreferences.getGoogleAppVersion(app).getUniqueBookIdentifier("1001"));
        assertTrue(DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(Uri.fromFile(page).toString(), app, key)
                .contains("Chapter 1"));
        // The button reads Read only once the download is done. Before that, a tap on the row
        // downloads the book instead of opening it.
        DemoShelf.waitFor(() -> DemoShelf.buttonText(list, "1001").equals("Read"));

        // its row opens it: ReaderActivity reads the book and starts the reader on the first chapter
        Singletons.clear(EPUBManager.class);
        // Like the EPUBManager singleton cleared just above, the static fragment is reset so that
        // the reader starts with nothing left over from the unpacking.
        EPUBReaderFragment.mFragment = null;
        DemoShelf.tap(list, "1001");
        // The tap only records the start, and the shadow application hands back the intent without
        // launching anything.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        // Building ReaderActivity with the captured intent is what makes it start EPUBReader. That
        // can happen after setup returns, hence the wait below.
        Robolectric.buildActivity(ReaderActivity.class, open).setup();
        Intent[] reader = new Intent[1];
        // The array lets the lambda keep the intent. The first non-null result of
        // getNextStartedActivity is stored, and later polls short-circuit on it, because a second
        // call would no longer return that intent.
        DemoShelf.waitFor(() -> reader[0] != null || (reader[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EPUBReader.class.getName(), reader[0].getComponent().getClassName());
        EPUBReader book = Robolectric.buildActivity(EPUBReader.class, reader[0]).setup().get();
        // Runs the posted work that loads the first chapter into the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        // No script runs in the WebView here, so the test reads the HTML handed to
        // loadDataWithBaseURL, which is the decrypted chapter.
        assertTrue(shadowOf(book.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data.contains("Chapter 1"));
        // the book config fetched as the book opened fills its image shelf
        DemoShelf.waitFor(() -> storage.getChapterListForImageShelf("1001").containsAll(Arrays.asList("chapter1", "chapter2", "chapter3")));
    }

    @Test
    public void downloadedBookWhoseTermHasEndedDoesNotOpenFromItsRow() throws Exception {
        // Downloads 1001 first, so the row would open the book if its term were still running.
        DemoShelf.download(app, "1001");
        // the term ended yesterday, after the last shelf sync; the next sync brings its end date
        server.setEndDate("1001", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
        // The server keeps this end date for any later test, so the finally block puts back a date
        // far in the future.
        try {
            // Only a fresh shelf sync carries the new end date into storage. Without the sync, the
            // row would still open the book.
            client.doSyncMyBookShelf(null);
            DemoShelf.openFromShelf(app, "Quiet Harbour");
            // The latest dialog must show the expired message, and no activity may have been
            // started.
            assertEquals(app.getString(R.string.book_expired),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restores a far-off end date so that other tests can still open 1001.
            server.setEndDate("1001", "2099-12-31");
        }
    }

    @Test
    public void pdfFromItsDetailButtonIsKeptWholeAndOpensInTheViewer() throws Exception {
        // Opens the shelf in list view, where every synced book must have its own row.
        RecyclerView list = DemoShelf.openShelf(app, "list");
        assertEquals(client.getBookShelfItemsCount(), list.getAdapter().getItemCount());
        View row = DemoShelf.row(list, "1002");
        // The title is read from the row so it can be compared with the detail screen.
        String title = ((TextView) row.findViewById(R.id.store_home_book_title)).getText().toString();
        // The row's detail area starts BookDetailActivity, and the test builds that activity from
        // the captured intent.
        row.findViewById(R.id.rel_book_detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.book_title)).getText().toString());
        String info = ((TextView) activity.findViewById(R.id.book_author)).getText().toString();
        // The author view also carries file information. Passing info as the message shows the
        // whole text if the check fails.
        assertTrue(info, info.contains("File Size: 1,KB"));

        // The first press of the floating button downloads the PDF. The second press, once the
        // book is downloaded, opens it.
        activity.findViewById(R.id.fab).performClick();
        // Polls until the stored status is 2, the same value the other tests wait for after a
        // download.
        DemoShelf.waitFor(() -> storage.getBookshelfItem("1002").getDownloadStatus() == 2);
        ShelfItem pdf = storage.getBookshelfItem("1002");
        // The stored file begins with %PDF, so it is the whole document rather than an unpacked or
        // encrypted copy.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getDownloadedFileLocation()).toPath())).startsWith("%PDF"));
        activity.findViewById(R.id.fab).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        // The viewer is started with the stored file path as its filePath extra.
        assertEquals(com.zendanor.soldebex.SoldeBexActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf.getDownloadedFileLocation(), viewer.getStringExtra("filePath"));
    }

    @Test
    public void downloadedPdfOpensInTheViewerFromTheCataloguesBookInfo() throws Exception {
        // The PDF is downloaded through the shelf first, so the catalogue's info screen finds it
        // already stored.
        DemoShelf.download(app, "1002");
        CatalogRecylerviewActivity catalog = Robolectric.buildActivity(CatalogRecylerviewActivity.class).setup().get();
        // Lets the catalogue's posted loading work finish before its list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is laid out through DemoShelf so that its rows can be looked up by tag.
        RecyclerView rows = DemoShelf.layOut(catalog.findViewById(R.id.recycler_view));
        Thread.sleep(400); // the catalogue takes no tap within 300 ms of the last one
        // in the list view, which the catalogue shares with the shelf, a signed-in reader opens info from the cover
        ((View) rows.findViewWithTag("1002").getParent()).findViewById(R.id.store_home_body_book_image).performClick();
        // Waits up to 15000 ms for CatalogBookinfoActivity to be started, then builds it from that
        // intent.
        Intent info = AppHost.nextStarted(CatalogBookinfoActivity.class, 15000);
        // Because the book is already downloaded, the info screen's floating button must start the
        // viewer rather than a download.
        Robolectric.buildActivity(CatalogBookinfoActivity.class, info).setup().get().findViewById(R.id.fab).performClick();
        Intent viewer = AppHost.nextStarted(com.zendanor.soldebex.SoldeBexActivity.class, 15000);
        // The viewer is handed the same file path that the shelf's download stored.
        assertEquals(storage.getBookshelfItem("1002").getDownloadedFileLocation(), viewer.getStringExtra("filePath"));
    }

    @Test
    public void secondTapOnAWaitingBookCancelsIt() throws Exception {
        RecyclerView list = DemoShelf.openShelf(app, "list");
        // A latch with count 1 holds PhoneDownloadManager's transfer until countDown is called.
        // This keeps 1001 in progress, so 1002 queues behind it.
        PhoneDownloadManager.network = new CountDownLatch(1); // the first book is still downloading
        try {
            DemoShelf.tap(list, "1001");
            // While 1001 is still running, the tap queues 1002, and its button reads Waiting.
            DemoShelf.tap(list, "1002");
            assertEquals("Waiting", DemoShelf.buttonText(list, "1002"));
            // A second tap on the waiting row cancels it before it ever reaches the download
            // manager.
            DemoShelf.tap(list, "1002");
        } finally {
            // Released in finally so that a failed assertion never leaves the download waiting on
            // the latch.
            PhoneDownloadManager.network.countDown();
        }
        DemoShelf.waitFor(() -> storage.getBookshelfItem("1001").getDownloadStatus() == 2);
        // The cancelled book ends with status 7, the same value a deleted book gets.
        assertEquals(7, storage.getBookshelfItem("1002").getDownloadStatus());
        // The download manager's shadow recorded exactly one request, for 1001, so the cancelled
        // book never enqueued one.
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // The row goes back to Download once the cancel has been shown.
        DemoShelf.waitFor(() -> DemoShelf.buttonText(list, "1002").equals("Download"));
    }

    @Test
    public void shelfCoveredAndShownAgainOnlineKeepsItsDownload() throws Exception {
        // the phone keeps its last connectivity change and hands it to each new registration
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The shelf reads its view type from these preferences, so the list layout is set before
        // the shelf opens.
        app.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "list").commit();
        // Kept as a controller so that the test can pause and resume the same activity instance.
        ActivityController<BookshelfRecyclerActivity> shelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = DemoShelf.layOut(shelf.get().findViewById(R.id.recycler_view));
        // Holds 1001's download open across the pause and the resume.
        PhoneDownloadManager.network = new CountDownLatch(1);
        try {
            DemoShelf.tap(list, "1001");
            // On resume, the sticky connectivity broadcast sent above can reach the shelf again,
            // and the download in progress must survive it.
            shelf.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // 7 is the status a cancelled book gets, as secondTapOnAWaitingBookCancelsIt shows.
            assertNotEquals(7, storage.getBookshelfItem("1001").getDownloadStatus()); // not cancelled
        } finally {
            PhoneDownloadManager.network.countDown();
        }
        // Once the latch is released, the download still completes.
        DemoShelf.waitFor(() -> storage.getBookshelfItem("1001").getDownloadStatus() == 2);
    }

    @Test
    public void deleteFromTheRowsMenuRemovesTheFilesAndResetsTheRow() throws Exception {
        RecyclerView list = DemoShelf.download(app, "1001");
        // The book's unpacked folder, under the user id, must exist before the delete.
        File folder = new File(app.getExternalFilesDir(null), "Android/data/com.zendanor.elsapac.android.ebookstore/book/"
                + GoogleVersionPreferences.getGoogleAppVersion(app).getuId() + "/1001");
        assertTrue(folder.exists());
        DemoShelf.deleteFromTheRowsMenu(app, list, "1001");
        // The deletion finishes off the main thread, so the test polls until the folder is gone.
        DemoShelf.waitFor(() -> !folder.exists());
        // The book gets status 7, as after a cancel, and its row's button returns to Download.
        assertEquals(7, storage.getBookshelfItem("1001").getDownloadStatus());
        DemoShelf.waitFor(() -> DemoShelf.buttonText(list, "1001").equals("Download"));
    }

    @Test
    public void coverIsFetchedStoredAndCached() throws Exception {
        // A full sync fills both the catalogue and the shelf, which gives 1003 its thumbnail URL.
        client.doSync(null);
        ShelfItem book = storage.getBookshelfItem("1003");
        // Queues a cover fetch for 1003 on the client's image basket. The basket works in the
        // background, hence the wait that follows.
        client.addToImageDownloadBasket(new ImageDownloadTask("1003", 1, book.getThumbImageDownloadURL()));
        DemoShelf.waitFor(() -> storage.getCatalogitem("1003").getThumbImageURI() != null);
        // The stored thumbnail value is a file URI, and its path is the saved cover.
        File cover = new File(Uri.parse(storage.getCatalogitem("1003").getThumbImageURI()).getPath());
        assertTrue(cover.length() > 0);
        // The disk cache is keyed by the file's name, so the same cover must also be found there.
        assertNotNull(DiskCacheManager.getInstance(app).getBitmapFromDiskCache(cover.getName()));
    }

    @Test
    public void copyAndPrintPolicyAreStored() throws Exception {
        // doCopy fetches the copy policy, and a stored limit above zero shows that it arrived.
        client.doCopy(null);
        assertTrue(storage.getCopyLimit() > 0);
        // Requests the print policy for PDF 1002, which must then be stored under that id.
        client.offlinePrintPdf(storage.getBookshelfItem("1002"), "1002");
        assertNotNull(storage.getPrintPdfDetail("1002"));
    }
}
