package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.standin.server.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The bookshelf and its background work against the stand-in server, signed in as its demo
 * reader: covers and the copy and print policy.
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
                "com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager#instance"}) {
            Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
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
    public void copyAndPrintPolicyAreStored() throws Exception {
        client.doCopy(null);
        assertTrue(storage.getCopyLimit() > 0);
        client.offlinePrintPdf(storage.getBookshelfItem("1002"), "1002");
        assertNotNull(storage.getPrintPdfDetail("1002"));
    }
}
