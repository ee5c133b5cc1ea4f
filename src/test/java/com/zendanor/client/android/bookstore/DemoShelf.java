package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server's demo reader on a fresh app, signed in at the retail level with the shelf
 * synced, as the launcher, sign-in and sync leave it; its shelf, and a shelf book downloaded from
 * its row (with PhoneDownloadManager as the phone's download manager).
 */
public final class DemoShelf {

    private static ServiceController<BookDownloadService1> downloads;
    private static int starts;

    private DemoShelf() {
    }

    public static ServiceClient signIn(Application app, StandInServer server) throws Exception {
        Singletons.clear(BookstoreClient.class, StorageFactory.class, SQLLiteHelper.class, PersistentStorage.class,
                DiskCacheManager.class);
        clearDownloads();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        SecurityProvider.getSecurityModule(app, 0).createMasterKey();
        ServiceClient client = BookstoreClient.getInstance(app);
        client.setHost(server.getUrl());
        client.getSetting().put("loginlevel", "1");
        StorageFactory.getInstance(app).getStorage().addSetting("loginlevel", "1");
        client.login("reader", "reader123");
        client.doSyncMyBookShelf(null);
        return client;
    }

    /** Clears the downloads that the app keeps in static fields, which outlive a test. */
    public static void clearDownloads() {
        BookDownloadService1.concurrentHashMap = null;
        BookDownloadService1.concurrentHashMap_asynctask = null;
        BookshelfRecyclerGridAdapter.alselectedbooks.clear();
        BookshelfRecyclerGridAdapter.mapselectedbook.clear();
    }

    /**
     * Taps the book's row on the shelf list, as the signed-in reader downloads it, and waits for
     * the download to end with the book downloaded; returns the shelf list.
     */
    public static RecyclerView download(Application app, String bookId) throws Exception {
        RecyclerView list = openShelf(app, "list");
        tap(list, bookId);
        Storage storage = StorageFactory.getInstance(app).getStorage();
        waitFor(() -> storage.getBookshelfItem(bookId).getDownloadStatus() == 2);
        return list;
    }

    /**
     * Hands each service start that the app has asked for since, in order, to the one running
     * download service, as the system does; the first start creates it.
     */
    public static void runStartedDownloads(Application app) {
        if (downloads == null || downloads.get().getApplication() != app) {
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, BookDownloadService1.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            downloads = Robolectric.buildService(BookDownloadService1.class).create();
            starts = 0;
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            downloads.withIntent(start).startCommand(0, ++starts);
        }
    }

    /** The bookshelf screen in the given view ("list" or "grid"), laid out on a phone-sized screen. */
    public static RecyclerView openShelf(Application app, String viewType) {
        app.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", viewType).commit();
        BookshelfRecyclerActivity shelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return layOut(shelf.findViewById(R.id.recycler_view));
    }

    /** Lays the list out tall enough to hold every row, on a phone-wide screen. */
    public static <T extends View> T layOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** Taps the row of the titled book on the shelf list, as a reader opens a downloaded book. */
    public static void openFromShelf(Application app, String title) throws InterruptedException {
        RecyclerView list = openShelf(app, "list");
        awaitTap();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.store_home_book_title)).getText().toString())) {
                row.findViewById(R.id.rel_text_update).performClick();
            }
        }
    }

    /** The book's row on the shelf list, as it shows now. */
    public static View row(RecyclerView list, String bookId) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (bookId.equals(list.getChildAt(i).findViewById(R.id.card_view_list).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for book " + bookId);
    }

    /** The text of the read or download button of the book's row, as it shows now. */
    public static String buttonText(RecyclerView list, String bookId) {
        return ((TextView) row(list, bookId).findViewById(R.id.rel_text_update)).getText().toString();
    }

    /** Taps the read or download button of the book's row, as the list shows it by then. */
    public static void tap(RecyclerView list, String bookId) throws InterruptedException {
        awaitTap();
        row(list, bookId).findViewById(R.id.rel_text_update).performClick();
    }

    /** Deletes the book from its row's menu (a long press, then Delete) and confirms it. */
    public static void deleteFromTheRowsMenu(Application app, RecyclerView list, String bookId) {
        row(list, bookId).findViewById(R.id.card_view_list).performLongClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == com.zendanor.audioebookreader.R.id.delete) {
                menu.performItemClick(null, i, i);
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits as a reader does before the next tap, while the screen shows what the app posted. */
    private static void awaitTap() throws InterruptedException {
        Thread.sleep(400); // the adapter takes no tap within 300 ms of the last one
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
