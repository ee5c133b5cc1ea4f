package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The bookshelf and its background work against the stand-in server, signed in as its demo
 * reader: the shelf, book detail, downloads, covers, the image shelf and the copy and print policy.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    private static StandInServer server;
    private Application app;
    private ServiceClient client;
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
        for (String f : new String[]{"com.zendanor.client.android.bookstore.BookstoreClient#instance",
                "com.zendanor.client.android.bsa.dao.StorageFactory#factory",
                "com.zendanor.client.android.bsa.provider.SQLLiteHelper#mInstance",
                "com.zendanor.ioffline.sdk.eservice.net.PersistentStorage#persist",
                "com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager#instance",
                "com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1#concurrentHashMap",
                "com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1#concurrentHashMap_asynctask"}) {
            Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        // app-specific storage where a device has it (.../Android/data/<package>/files), whose
        // name the reader checks to find the unpacked book
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory()
                .create("device").resolve("Android/data/com.zendanor.elsapac.android.ebookstore/files"));
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        SecurityProvider.getSecurityModule(app, 0).createMasterKey();
        client = BookstoreClient.getInstance(app);
        client.setHost(server.getUrl());
        storage = StorageFactory.getInstance(app).getStorage();
        client.getSetting().put("loginlevel", "1");
        storage.addSetting("loginlevel", "1");
        client.login("reader", "reader123");
        client.doSyncMyBookShelf(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private RecyclerView openShelf(android.content.SharedPreferences.Editor view) {
        view.commit();
        BookshelfRecyclerActivity shelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    @Test
    public void shelfListsTheSignedInUsersBooksAndOpensABooksDetail() throws Exception {
        RecyclerView list = openShelf(app.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "list"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(client.getBookShelfItemsCount(), list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.store_home_book_title)).getText().toString();
        row.findViewById(R.id.rel_book_detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.book_title)).getText().toString());
    }

    /** The download broadcast the store screens send, with the service run as the system runs it. */
    private void download(String bookId) throws Exception {
        Intent request = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
        request.putExtra("book.id", storage.getBookshelfItem(bookId));
        new DownloadReceiver().onReceive(app, request);
        Intent service = shadowOf(app).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BookDownloadService1.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildService(BookDownloadService1.class, service).create().startCommand(0, 1);
    }

    @Test
    public void epubDownloadsWithPagesEncryptedAndOpensFromItsRowInTheReader() throws Exception {
        download("1001");
        waitFor(() -> storage.getBookshelfItem("1001").getDownloadStatus() == 2);
        String uid = GoogleVersionPreferences.getGoogleAppVersion(app).getuId();
        File page = new File(app.getExternalFilesDir(null),
                "Android/data/com.zendanor.elsapac.android.ebookstore/book/" + uid + "/1001/OEBPS/chapter1.xhtml");
        assertFalse(new String(Files.readAllBytes(page.toPath())).contains("Chapter 1"));
        String key = SecurityProvider.getSecurityModule(app, 0)
                .decryptUserId(GoogleVersionPreferences.getGoogleAppVersion(app).getUniqueBookIdentifier("1001"));
        assertTrue(DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(Uri.fromFile(page).toString(), app, key)
                .contains("Chapter 1"));

        // its row opens it: ReaderActivity reads the book and starts the reader on the first chapter
        Field manager = EPUBManager.class.getDeclaredField("epubManager");
        manager.setAccessible(true);
        manager.set(null, null);
        EPUBReaderFragment.mFragment = null;
        RecyclerView list = openShelf(app.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "list"));
        Thread.sleep(400); // the adapter takes no tap in its first 300 ms
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Quiet Harbour".equals(((TextView) row.findViewById(R.id.store_home_book_title)).getText().toString())) {
                row.findViewById(R.id.rel_text_update).performClick();
            }
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(ReaderActivity.class, open).setup();
        Intent[] reader = new Intent[1];
        waitFor(() -> reader[0] != null || (reader[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EPUBReader.class.getName(), reader[0].getComponent().getClassName());
        EPUBReader book = Robolectric.buildActivity(EPUBReader.class, reader[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(book.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data.contains("Chapter 1"));
    }

    @Test
    public void pdfDownloadsWholeAndOpensInTheViewer() throws Exception {
        download("1002");
        waitFor(() -> storage.getBookshelfItem("1002").getDownloadStatus() == 2);
        ShelfItem pdf = storage.getBookshelfItem("1002");
        assertTrue(new String(Files.readAllBytes(new File(pdf.getDownloadedFileLocation()).toPath())).startsWith("%PDF"));

        Intent detail = new Intent(app, BookDetailActivity.class).putExtra("extrashelf", pdf);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        activity.findViewById(R.id.fab).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(com.zendanor.soldebex.SoldeBexActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf.getDownloadedFileLocation(), viewer.getStringExtra("filePath"));
    }

    @Test
    public void deleteRemovesTheUnpackedFiles() throws Exception {
        download("1001");
        waitFor(() -> storage.getBookshelfItem("1001").getDownloadStatus() == 2);
        File folder = new File(app.getExternalFilesDir(null), "Android/data/com.zendanor.elsapac.android.ebookstore/book/"
                + GoogleVersionPreferences.getGoogleAppVersion(app).getuId() + "/1001");
        assertTrue(folder.exists());
        RecyclerView list = openShelf(app.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "grid"));
        ((com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter) list.getAdapter())
                .showAlertMessage("", "", storage.getBookshelfItem("1001"));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !folder.exists());
        assertEquals(7, storage.getBookshelfItem("1001").getDownloadStatus());
    }

    @Test
    public void cancelledDownloadFetchesNothing() throws Exception {
        download("1001");
        assertTrue(BookDownloadService1.cancelDownloading("1001"));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(storage.getBookshelfItem("1001").getDownloadStatus() == 2);
        assertFalse(new File(app.getExternalFilesDir(null),
                "Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/1001.epub").exists());
    }

    @Test
    public void coverIsFetchedStoredAndCached() throws Exception {
        client.doSync(null);
        ShelfItem book = storage.getBookshelfItem("1003");
        client.addToImageDownloadBasket(new ImageDownloadTask("1003", 1, book.getThumbImageDownloadURL()));
        waitFor(() -> storage.getCatalogitem("1003").getThumbImageURI() != null);
        File cover = new File(Uri.parse(storage.getCatalogitem("1003").getThumbImageURI()).getPath());
        assertTrue(cover.length() > 0);
        assertNotNull(DiskCacheManager.getInstance(app).getBitmapFromDiskCache(cover.getName()));
    }

    @Test
    public void bookConfigFillsTheImageShelf() throws Exception {
        new DownloadConfig(app, client, "1001").execute();
        waitFor(() -> storage.getChapterListForImageShelf("1001").containsAll(java.util.Arrays.asList("chapter1", "chapter2", "chapter3")));
    }

    @Test
    public void copyAndPrintPolicyAreStored() throws Exception {
        client.doCopy(null);
        assertTrue(storage.getCopyLimit() > 0);
        client.offlinePrintPdf(storage.getBookshelfItem("1002"), "1002");
        assertNotNull(storage.getPrintPdfDetail("1002"));
    }
}
