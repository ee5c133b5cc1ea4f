/*
 * Drives the app under Robolectric from its launcher, against a local server started once for the
 * class. It checks what each user path leaves on screen, in shared preferences and in the client
 * singleton. Before each test, AppHost is reset and storage permissions are granted. Most tests
 * start from launch(), which walks from the launcher to the catalogue. Each later screen is opened
 * from the intent the previous one started, fetched with AppHost.nextStarted, and most results are
 * read from the static BaseActivity.adapter. Tests that stop or replace the server restart it in a
 * finally block, so later tests can still reach it.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogBookinfoActivity;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.standin.server.StandInServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start of the app as a user meets it, from the launcher activity against the stand-in
 * server: catalogue, search, sort, category, book info, drawer pages, register, sign in, sign
 * out and manual sync, and the launch branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFlowTest {

    /**
     * Upper bound in milliseconds on each wait for a started screen or a condition. When it runs
     * out, the test fails on a null intent or a false await instead of hanging.
     */
    private static final long WAIT = 60000;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class. Any test that stops it starts it again before
        // returning.
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, in this order: AppHost state is reset, then storage permissions
        // are granted. refusedPermissionClosesTheLauncher denies the media permissions again
        // afterwards.
        AppHost.reset();
        AppHost.grantStoragePermissions();
    }

    /**
     * Opens the launcher and takes the intent it starts within WAIT. It checks that the intent
     * names the catalogue and that the launcher is finishing, then opens the catalogue. Any other
     * path fails the test here.
     */
    private static CatalogRecylerviewActivity launch() throws Exception {
        SplashScreen splash = AppHost.open(AppHost.launcherIntent());
        Intent next = AppHost.nextStarted(WAIT);
        assertNotNull("the launcher opened no screen", next);
        assertEquals(CatalogRecylerviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return AppHost.open(next);
    }

    /**
     * Screens put their adapter in the static BaseActivity.adapter, so this cast throws
     * ClassCastException if a screen with another adapter type was opened since the catalogue.
     */
    private static CatalogRecylerviewAdapter catalogue() {
        return (CatalogRecylerviewAdapter) BaseActivity.adapter;
    }

    /**
     * Returns the names in the adapter's current order, so a list comparison depends on the sort
     * applied last.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (CatalogItem item : catalogue().items) {
            titles.add(item.getName());
        }
        return titles;
    }

    /**
     * Runs the drawer menu action by id without opening the drawer, then returns the latest dialog
     * ShadowDialog recorded. For an item that shows no dialog, that is whatever dialog was shown
     * before, or null.
     */
    private static Dialog drawer(CatalogRecylerviewActivity catalog, int item) {
        NavigationView drawer = catalog.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in through the account dialog of the drawer and returns the shelf sync screen. */
    private static BookshelfsyncProgress signIn(CatalogRecylerviewActivity catalog, String user, String password)
            throws Exception {
        Dialog account = drawer(catalog, R.id.drawer_account);
        ((EditText) account.findViewById(R.id.store_login_username)).setText(user);
        ((EditText) account.findViewById(R.id.store_login_password)).setText(password);
        account.findViewById(R.id.store_login_submit).performClick();
        Intent sync = AppHost.nextStarted(BookshelfsyncProgress.class, WAIT);
        // Returns null when no shelf sync screen starts within WAIT, as after a wrong password;
        // wrongPasswordShowsTheError relies on that null.
        return sync == null ? null : AppHost.open(sync);
    }

    @Test
    public void launchReachesTheCatalogueWithTheServersBooks() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        // These two titles are among the books the server serves.
        assertTrue(titles().contains("The Quiet Harbour"));
        assertTrue(titles().contains("Cell Biology Notes"));
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.recycler_view).getVisibility());
        // grid/list toggle is remembered
        shadowOf(catalog).clickMenuItem(R.id.layoutmode_change);
        // The first toggle switches to list, so the catalogue opens in grid mode. The list choice
        // is stored as view_type in the mybookshelf_view preferences.
        assertFalse(CatalogRecylerviewAdapter.gridlayoutmode);
        assertEquals("list", catalog.getSharedPreferences("mybookshelf_view", 0).getString("view_type", ""));
        // A second toggle brings back grid mode, so the item flips the mode each time rather than
        // setting one mode.
        shadowOf(catalog).clickMenuItem(R.id.layoutmode_change);
        assertTrue(CatalogRecylerviewAdapter.gridlayoutmode);
    }

    @Test
    public void searchKeepsOnlyMatchingBooks() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Harbour");
        // onNewIntent is protected on Activity, so reflection delivers the search intent as the
        // system would to a running activity. The catalogue then keeps only titles that match the
        // query.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(catalog, search);
        assertEquals(List.of("The Quiet Harbour"), titles());
    }

    @Test
    public void sortDialogOrdersByTitleDescending() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        shadowOf(catalog).clickMenuItem(R.id.sort_icon_new_shelf);
        Dialog sort = ShadowDialog.getLatestDialog();
        ListView list = sort.findViewById(R.id.store_sort_list);
        // The sort list may fill its rows after the dialog shows. The test waits up to 2000 ms
        // until both options are laid out, then taps the second one, at position 1.
        AppHost.await(() -> list.getChildCount() == 2, 2000);
        shadowOf(list).performItemClick(1);
        assertEquals(6, BaseActivity.currentSortOrder);
        List<String> titles = titles();
        List<String> sorted = new ArrayList<>(titles);
        // The expected order is the same titles sorted case-insensitively with Z first, so the
        // check holds for whatever books the server has.
        sorted.sort(String.CASE_INSENSITIVE_ORDER.reversed());
        assertEquals(sorted, titles);
        // Choosing an option also closes the dialog.
        assertFalse(sort.isShowing());
    }

    @Test
    public void bookInfoShowsTheChosenBook() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        // DemoShelf.layOut lays out the recycler so its rows exist as views and can be found by
        // their tag, which holds the book id.
        RecyclerView rows = DemoShelf.layOut(catalog.findViewById(R.id.recycler_view));
        // an EPUB and a PDF, tapped on their covers in the catalogue
        Map<String, String> books = Map.of("1001", "Quiet Harbour", "1002", "Cell Biology Notes"), shown = new HashMap<>();
        // Map.of gives no iteration order, so the two books may be tapped either way round. Each
        // round opens the book info screen the tap started and keeps the text of its author field,
        // which carries the file size.
        for (String id : books.keySet()) {
            Thread.sleep(400); // the catalogue takes no tap within 300 ms of the last one
            rows.findViewWithTag(id).performClick();
            CatalogBookinfoActivity screen = AppHost.open(AppHost.nextStarted(CatalogBookinfoActivity.class, WAIT));
            assertEquals(books.get(id), ((TextView) screen.findViewById(R.id.book_title)).getText().toString());
            shown.put(id, ((TextView) screen.findViewById(R.id.book_author)).getText().toString());
        }
        // each shows the size, in KB rounded up, of the file that the server hands the reader for it
        signIn(catalog, "reader", "reader123");
        // Signing in gives the client a user id, which the download-URL request below sends as
        // uid.
        ServiceClient client = BookstoreClient.getInstance(catalog);
        Set<Integer> sizes = new HashSet<>();
        for (String id : books.keySet()) {
            JSONObject request = new JSONObject().put("uid", client.getUserId()).put("bid", id);
            // Posts uid and bid to the server's bookdownloadurl endpoint and takes the file URL
            // from the data field of the JSON reply.
            String url = new JSONObject(new PostRequest(client.getHost() + "api/v5.0/bookdownloadurl", request, null).execute().toString())
                    .getString("data");
            try (InputStream file = new URL(url).openStream()) {
                // Rounds up to whole KB: 1025 bytes gives (1025 + 1023) / 1024 = 2, and exactly
                // 1024 bytes gives 1.
                int kb = (file.readAllBytes().length + 1023) / 1024;
                // The expected text has a comma between the number and KB, which is how the info
                // screen writes it.
                assertTrue(shown.get(id), shown.get(id).contains("File Size: " + kb + ",KB"));
                sizes.add(kb);
            }
        }
        // Two different sizes show that each screen gave its own book's size, not one value for
        // both.
        assertEquals(2, sizes.size());
    }

    @Test
    public void olderScreensOpenWithTheirData() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        CatalogItem book = catalogue().items.get(0);
        // The CatalogItem itself goes in the app.bookid extra, and BookInfo shows its name in the
        // title field.
        BookInfo info = AppHost.open(new Intent(catalog, BookInfo.class).putExtra("app.bookid", book));
        assertFalse(info.isFinishing());
        assertEquals(book.getName(), ((TextView) info.findViewById(R.id.book_title_field)).getText().toString());
        // Opening StoreHome replaces BaseActivity.adapter, so the count checked next belongs to
        // that screen.
        StoreHome home = AppHost.open(new Intent(catalog, StoreHome.class));
        assertTrue(BaseActivity.adapter.getTotalItemsCount() > 0);
        assertFalse(home.isFinishing());
        // These two screens are only checked to stay open after being created.
        assertFalse(AppHost.<Bookshelf>open(new Intent(catalog, Bookshelf.class)).isFinishing());
        assertFalse(AppHost.<DebugPanel>open(new Intent(catalog, DebugPanel.class)).isFinishing());
    }

    @Test
    public void drawerPagesLoadTheirAssets() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        Dialog about = drawer(catalog, R.id.drawer_aboutUs);
        // About and FAQ open the same full-screen dialog layout, and the WebView shadow records
        // the last asset URL it loaded.
        assertEquals("file:///android_asset/aboutus.html",
                shadowOf((android.webkit.WebView) about.findViewById(R.id.fullscreen_dialog_webview)).getLastLoadedUrl());
        Dialog faq = drawer(catalog, R.id.drawer_faq);
        assertEquals("file:///android_asset/systemRequirement.html",
                shadowOf((android.webkit.WebView) faq.findViewById(R.id.fullscreen_dialog_webview)).getLastLoadedUrl());
        Dialog terms = drawer(catalog, R.id.drawer_termsOfUse);
        // Terms of use also sets the dialog title, from the store_menu_terms string.
        assertEquals(catalog.getString(R.string.store_menu_terms),
                ((TextView) terms.findViewById(R.id.fullscreen_dialog_title)).getText().toString());
        assertEquals("file:///android_asset/termsOfUse.html",
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.fullscreen_dialog_webview)).getLastLoadedUrl());
        // The privacy policy and the Spanish terms are only checked to exist among the packaged
        // assets. AssetManager.open throws for a missing asset, which fails the test.
        assertNotNull(AppHost.app().getAssets().open("privacyPolicy.html"));
        assertNotNull(AppHost.app().getAssets().open("termsOfUse-es.html"));
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        Dialog account = drawer(catalog, R.id.drawer_account);
        // The account dialog's new-account button opens the register dialog, which is then read
        // back as the latest dialog.
        account.findViewById(R.id.store_login_newaccount).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.fullscreen_register_username)).setText("newreader");
        ((EditText) register.findViewById(R.id.fullscreen_register_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.fullscreen_confirm_password)).setText("secret1");
        register.findViewById(R.id.fullscreen_register_submit).performClick();
        // After registering, the app moves on to the shelf sync screen as a sign-in does. The
        // account preferences then hold the new user name under UserName.
        assertNotNull(AppHost.nextStarted(BookshelfsyncProgress.class, WAIT));
        assertTrue(BookstoreClient.getInstance(catalog).isSignedUp());
        assertEquals("newreader", catalog.getSharedPreferences("account", 0).getString("UserName", ""));
    }

    @Test
    public void firstStartSetsTheLoginLevelAndSignInOpensTheBookshelf() throws Exception {
        // the launcher's InitTask held back, so that the main thread gets past onCreate first
        List<Runnable> held = new ArrayList<>();
        // Robolectric's paused AsyncTask executor is replaced by a list, so tasks the launcher
        // starts while opening are collected instead of run. Passing null right after restores the
        // default, so later tasks run as usual.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SplashScreen splash = AppHost.open(AppHost.launcherIntent());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The login level must already be "1", both in the client's settings and in stored
        // settings, before any held background work has run.
        assertEquals("1", BookstoreClient.getInstance(splash).getSetting().get("loginlevel"));
        assertEquals("1", StorageFactory.getInstance(splash).getStorage().getAllSettings().get("loginlevel"));
        // The held tasks run on the standard AsyncTask thread pool, which lets the launcher go on
        // to start the catalogue.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        Intent next = AppHost.nextStarted(CatalogRecylerviewActivity.class, WAIT);
        CatalogRecylerviewActivity catalog = AppHost.open(next);
        BookshelfsyncProgress sync = signIn(catalog, "reader", "reader123");
        assertNotNull(sync);
        // the account keeps a salted hash, not the password
        String stored = catalog.getSharedPreferences("account", 0).getString("Password", "reader123");
        assertFalse(stored, stored.isEmpty() || stored.contains("reader123"));
        Intent shelf = AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT);
        assertNotNull(shelf);
        // By the time the bookshelf intent is seen, the sync screen is finishing.
        assertTrue(sync.isFinishing());
        RecyclerView rows = AppHost.<BookshelfRecyclerActivity>open(shelf).findViewById(R.id.recycler_view);
        assertTrue(rows.getAdapter().getItemCount() > 0);
        // The bookshelf shows exactly as many rows as the client counts shelf items.
        assertEquals(BookstoreClient.getInstance(catalog).getBookShelfItemsCount(), rows.getAdapter().getItemCount());
    }

    @Test
    public void failedShelfSyncAtSignInIsShownThenTheBookshelfOpens() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        Dialog account = drawer(catalog, R.id.drawer_account);
        ((EditText) account.findViewById(R.id.store_login_username)).setText("reader");
        ((EditText) account.findViewById(R.id.store_login_password)).setText("reader123");
        account.findViewById(R.id.store_login_submit).performClick();
        Intent sync = AppHost.nextStarted(BookshelfsyncProgress.class, WAIT);
        // the connection drops once signed in
        AppHost.stopServer();
        try {
            // With the server down, the sync screen's sync fails, and the test waits for an alert
            // titled "Sync failed".
            AppHost.open(sync);
            assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Sync failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), WAIT));
            // Confirming the failure alert still leads on to the bookshelf.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertNotNull(AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT));
        } finally {
            // Restarted in finally so later tests reach the server whether or not the assertions
            // above passed.
            AppHost.startServer();
        }
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        // No sync screen starts, so signIn returns null. The error shows as an alert that is still
        // open, and the client stays signed out.
        assertNull(signIn(catalog, "reader", "wrong"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertFalse(BookstoreClient.getInstance(catalog).isSignedUp());
    }

    @Test
    public void signOutWipesTheUser() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        assertNotNull(signIn(catalog, "reader", "reader123"));
        AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT);
        Dialog account = drawer(catalog, R.id.drawer_account);
        // With a user signed in, the account dialog's submit button asks to sign out, and the
        // alert's positive button carries it out.
        account.findViewById(R.id.store_login_submit).performClick();
        // Broadcasts sent so far are counted, so that only the ones after the sign-out are
        // searched for the refresh.
        int sent = shadowOf(AppHost.app()).getBroadcastIntents().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sign-out finishes in the background, so the signed-out state and the emptied user
        // name are each awaited. The default "x" keeps a missing key from passing.
        assertTrue(AppHost.await(() -> !BookstoreClient.getInstance(catalog).isSignedUp(), WAIT));
        assertTrue(AppHost.await(() -> "".equals(catalog.getSharedPreferences("account", 0).getString("UserName", "x")), WAIT));
        assertEquals(0, BookstoreClient.getInstance(catalog).getBookShelfItemsCount());
        // the sign-out ends by telling the screens to refresh
        assertTrue(AppHost.await(() -> shadowOf(AppHost.app()).getBroadcastIntents().stream().skip(sent)
                .anyMatch(i -> "refreshupdate".equals(i.getStringExtra("refresh"))), WAIT));
    }

    /** Opens the category dialog (dialog 7), ticks or unticks the named categories and applies. */
    private static void tickCategories(Activity screen, int menuItem, String... names) throws Exception {
        // the store's sync has stored the categories to tick
        AppHost.await(() -> BookstoreClient.getInstance(screen).getCategories().stream()
                .map(Category::getName).collect(Collectors.toList()).containsAll(List.of(names)), WAIT);
        // The menu item that opens the category dialog differs between screens, so the caller
        // passes it in.
        shadowOf(screen).clickMenuItem(menuItem);
        Dialog category = ShadowDialog.getLatestDialog();
        ExpandableListView list = category.findViewById(R.id.store_category_list);
        // The list may fill after the dialog shows, so the test waits until every given name is
        // visible.
        AppHost.await(() -> AppHost.visibleTexts(list).containsAll(List.of(names)), WAIT);
        // Each name's index among the visible texts is used as a child index of the list, which
        // holds only while each visible row gives exactly one text.
        List<String> texts = AppHost.visibleTexts(list);
        // A click toggles the checkbox, so calling again with the same name unticks it.
        for (String name : names) {
            ((CheckBox) list.getChildAt(texts.indexOf(name)).findViewById(R.id.group_chk_box)).performClick();
        }
        // Apply takes the choice and closes the dialog.
        category.findViewById(R.id.fullscreen_dialog_apply_text).performClick();
        assertFalse(category.isShowing());
    }

    @Test
    public void categoryDialogNarrowsTheCatalogueAndStoreHome() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        // Signed in, because the category dialog lists the categories of the shelf's books.
        signIn(catalog, "reader", "reader123");
        AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT);
        // the catalogue's order follows the sort chosen last, so the rows are compared as sets
        Set<String> all = Set.copyOf(titles());
        tickCategories(catalog, R.id.category_icon_new_shelf, "Fiction");
        // Fiction alone leaves three books.
        assertEquals(Set.of("Old Maps", "The Quiet Harbour", "Voices of the Valley"), Set.copyOf(titles()));
        // Ticking Science adds to Fiction, so with both ticked four books are shown.
        tickCategories(catalog, R.id.category_icon_new_shelf, "Science");
        assertEquals(Set.of("Journal of Applied Science", "Old Maps", "The Quiet Harbour", "Voices of the Valley"),
                Set.copyOf(titles()));
        // Unticking both brings back all six books.
        tickCategories(catalog, R.id.category_icon_new_shelf, "Fiction", "Science");
        assertEquals(6, all.size());
        assertEquals(all, Set.copyOf(titles()));
        // the older store screen's dialog narrows its list and its count the same way
        StoreHome home = AppHost.open(new Intent(catalog, StoreHome.class));
        TextView count = home.findViewById(R.id.store_navigator_text2);
        int total = BaseActivity.adapter.getTotalItemsCount();
        // StoreHome's dialog opens from a different menu item. Science alone leaves one book, so
        // the navigator reads "1 - 1 of 1".
        tickCategories(home, R.id.category_icon_new_cat, "Science");
        assertEquals(1, BaseActivity.adapter.getTotalItemsCount());
        assertEquals("1 - 1 of 1", count.getText().toString());
        // The grid is laid out so its cell texts can be read. The cells show no file size and none
        // of the other categories' books.
        List<String> shown = AppHost.visibleTexts(DemoShelf.layOut(home.findViewById(R.id.store_home_body_grid)));
        assertTrue(shown.contains("Journal of Applied Science"));
        assertFalse(shown.toString(), shown.toString().contains("File Size"));
        assertFalse(shown.contains("Old Maps") || shown.contains("Cell Biology Notes"));
        // Unticking Science brings back the full count and the navigator's total.
        tickCategories(home, R.id.category_icon_new_cat, "Science");
        assertEquals(total, BaseActivity.adapter.getTotalItemsCount());
        assertTrue(count.getText().toString().endsWith(" of " + total));
    }

    @Test
    public void categoryDialogActsOnTheScreenOnDisplayAndAllKeepsTheWholeShelf() throws Exception {
        AppHost.open(AppHost.launcherIntent());
        // The catalogue is built with an ActivityController kept here, so the test can pause and
        // resume it around the bookshelf as a user going there and back.
        ActivityController<CatalogRecylerviewActivity> store = Robolectric.buildActivity(CatalogRecylerviewActivity.class,
                AppHost.nextStarted(CatalogRecylerviewActivity.class, WAIT)).setup();
        CatalogRecylerviewActivity catalog = store.get();
        signIn(catalog, "reader", "reader123");
        AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT);
        tickCategories(catalog, R.id.category_icon_new_shelf, "Science");
        tickCategories(catalog, R.id.category_icon_new_shelf, "Science"); // nothing ticked: "All" again
        // The recent-download drawer item starts the bookshelf; the dialog value it returns is not
        // used.
        drawer(catalog, R.id.recent_download_icon_new_shelf);
        ActivityController<BookshelfRecyclerActivity> shelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class,
                AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT));
        // The catalogue is paused before the bookshelf is created, so only the bookshelf is on
        // display when its rows load.
        store.pause();
        RecyclerView rows = shelf.setup().get().findViewById(R.id.recycler_view);
        int owned = BookstoreClient.getInstance(catalog).getBookShelfItemsCount();
        // More than two owned books, so a shelf cut down by a category would show fewer rows than
        // owned.
        assertTrue(owned > 2);
        // After Science was ticked and unticked, the bookshelf lists every owned book.
        assertTrue(AppHost.await(() -> rows.getAdapter().getItemCount() == owned, WAIT));
        // Back on the catalogue, its dialog narrows the catalogue
        shelf.get().onBackPressed();
        shelf.pause();
        store.resume();
        tickCategories(catalog, R.id.category_icon_new_shelf, "Fiction");
        // The adapter is read from the catalogue's own recycler rather than from
        // BaseActivity.adapter, so the check is on what the catalogue shows.
        CatalogRecylerviewAdapter shown = (CatalogRecylerviewAdapter) ((RecyclerView) catalog.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(3, shown.getTotalItemsCount());
        assertEquals(Set.of("Old Maps", "The Quiet Harbour", "Voices of the Valley"), shown.items.stream().map(CatalogItem::getName).collect(Collectors.toSet()));
    }

    @Test
    public void categoryTickedOnStoreHomesSecondPageShowsItsFirstPage() throws Exception {
        // The shared server is swapped for a new one on the same port, so books can be added here
        // without reaching other tests.
        AppHost.stopServer();
        StandInServer server = StandInServer.start(AppHost.PORT);
        try {
            // Adds four books, ids 1101 to 1104, taking the catalogue from six books to ten.
            for (int i = 1; i <= 4; i++) {
                server.addBook("110" + i, "Harbour Tales " + i, "4");
            }
            CatalogRecylerviewActivity catalog = launch();
            signIn(catalog, "reader", "reader123"); // the dialog lists the categories of the shelf's books
            AppHost.nextStarted(BookshelfRecyclerActivity.class, WAIT);
            StoreHome home = AppHost.open(new Intent(catalog, StoreHome.class));
            TextView count = home.findViewById(R.id.store_navigator_text2);
            // The right navigator moves to the second page. With ten books it reads "9 - 10 of
            // 10", so a page holds eight.
            home.findViewById(R.id.store_page_rightnavigator).performClick();
            assertEquals("9 - 10 of 10", count.getText().toString());
            // Ticking Fiction goes back to the first page of the narrowed list: three books, "1 -
            // 3 of 3".
            tickCategories(home, R.id.category_icon_new_cat, "Fiction");
            assertEquals("1 - 3 of 3", count.getText().toString());
            List<String> shown = AppHost.visibleTexts(DemoShelf.layOut(home.findViewById(R.id.store_home_body_grid)));
            assertTrue(shown.toString(), shown.containsAll(List.of("Old Maps", "The Quiet Harbour", "Voices of the Valley")));
        } finally {
            // The server made here is stopped before the shared one starts again on the same port.
            server.stop();
            AppHost.startServer();
        }
    }

    @Test
    public void manualSyncRefreshesAndCloses() throws Exception {
        CatalogRecylerviewActivity catalog = launch();
        // The shelf_sync menu item starts a separate sync screen. That screen finishes itself, and
        // the catalogue still has its books afterwards.
        shadowOf(catalog).clickMenuItem(R.id.shelf_sync);
        Intent next = AppHost.nextStarted(SyncNotificationActivity.class, WAIT);
        assertNotNull(next);
        SyncNotificationActivity sync = AppHost.open(next);
        assertTrue(AppHost.await(sync::isFinishing, WAIT));
        assertTrue(titles().contains("The Quiet Harbour"));
    }

    @Test
    public void refusedPermissionClosesTheLauncher() throws Exception {
        // With the media permissions denied, the launcher asks for them and stays open.
        shadowOf(AppHost.app()).denyPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        SplashScreen splash = AppHost.open(AppHost.launcherIntent());
        assertFalse(splash.isFinishing());
        // Robolectric shows no permission prompt, so the denial is delivered by hand, using the
        // permissions the splash screen reports.
        splash.onRequestPermissionsResult(99, splash.permissions(), new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        // A 3000 ms wait with no catalogue intent shows that the launcher started nothing after
        // the refusal.
        assertNull(AppHost.nextStarted(CatalogRecylerviewActivity.class, 3000));
    }

    @Test
    public void contentOrWebLinkWithoutTypeStillReachesTheCatalogue() throws Exception {
        // a file manager hands over a content link and no MIME type; a browser, a plain-HTTP link
        for (String link : new String[]{"content://files.example/document/book.ipef",
                "http://127.0.0.1:" + AppHost.PORT + "/none.ipef"}) {
            // The view intent is aimed at the launcher's component and carries a link but no MIME
            // type.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .setComponent(AppHost.launcherIntent().getComponent());
            SplashScreen splash = AppHost.open(view);
            // Both links, content and http, still lead to the catalogue and close the launcher.
            assertNotNull(link, AppHost.nextStarted(CatalogRecylerviewActivity.class, WAIT));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void offlineLaunchStillReachesTheCatalogue() throws Exception {
        AppHost.stopServer();
        try {
            ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With the server stopped and no active network, launch still reaches the catalogue.
            // The catalogue is then empty and shows its empty-books view.
            shadowOf(cm).setActiveNetworkInfo(null);
            CatalogRecylerviewActivity catalog = launch();
            assertTrue(titles().isEmpty());
            assertEquals(View.VISIBLE, catalog.findViewById(R.id.rel_empty_books).getVisibility());
        } finally {
            AppHost.startServer();
        }
    }
}
