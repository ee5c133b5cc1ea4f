/*
 * Robolectric tests that drive the journal screens against a StandInServer started on a free port:
 * the issue listing with its three pager pages, the journal info screen, an issue's article list
 * with its favourite toggle, an article's abstract, and article downloads through
 * ArticleDownloadService that then open in SoldeBexActivity or, through ReaderActivity, in
 * EPUBReader. signIn resets static state, gives the device an ID and a storage folder, starts the
 * server and signs a client in; stopServer ends the server after each test. Robolectric starts no
 * screen itself, so each test takes the intent a tap queued and builds that screen from it.
 * waitUntil pumps the main looper while network work finishes, and openJournal then openIssue must
 * run in that order to reach an issue's articles.
 */
package com.zendanor.ebindia.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.ebindia.android.OnDalvik;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;
import com.zendanor.ebindia.android.journal.activity.IPCArticleMetaInfoActivity;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.journal.activity.IPCJournalInfoActivity;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;
import com.zendanor.soldebex.SoldeBexActivity;
import com.zendanor.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /**
     * Journal id put in the listing intent and used again to read the favourites back from the
     * client.
     */
    private static final String JOURNAL = "1005";
    private StandInServer server;
    private ServiceClient client;
    private Application app;

    @ClassRule
    public static final OnDalvik ON_DALVIK = new OnDalvik();

    @Before
    public void signIn() throws Exception {
        // Static instances outlive a single test in the same JVM, so the classes given here and
        // the static reader fragment are reset before each test.
        Singletons.clear(DBHelper.class, EPUBManager.class);
        EPUBReaderFragment.mFragment = null;
        app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID; the journal requests are keyed by it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // app-specific storage where a device has it, whose name the reader checks to find the unpacked article
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory()
                .create("device").resolve("Android/data/com.zendanor.elsapac.android.ebookstore/files"));
        // Port 0 lets the system pick a free port; later URLs come from server.getUrl().
        server = StandInServer.start(0);
        // The signed-in client supplies the uid extra for the listing and is the one whose
        // favourites are checked.
        client = DemoShelf.signIn(app, server);
        // the system's sticky connectivity broadcast, which the screens' receivers read when registered
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls the condition with a 15000 ms real-time deadline. Each round runs main-looper tasks
     * due within 20 ms of the shadow clock, then sleeps 10 ms so background network threads can
     * deliver. A condition already true returns at once without idling; one still false after 15 s
     * fails the test with "timed out".
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * setClass changes and returns the caller's intent, so its extras are kept and its component
     * is set to the given type; setup() takes the screen through create, start and resume to
     * visible.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /**
     * Waits for the pager's adapter, which comes once the journal data arrives, then idles once
     * more so the page fragments create their views and page() can find them.
     */
    private IPCIssuesListingActivity openJournal() throws InterruptedException {
        // the extras the bookshelf puts
        IPCIssuesListingActivity activity = open(IPCIssuesListingActivity.class, new Intent()
                .putExtra("JOURNAL_ID", JOURNAL).putExtra("JOURNAL_NAME", "Journal of Applied Science")
                .putExtra("uid", client.getUserId()));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The index picks a fragment by class name from the array: 0 back issues, 1 current issue, 2
     * favourites. Only fragments whose view exists count, and the first match wins; with none the
     * test fails with "no page".
     */
    private static View page(FragmentActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getClass().getSimpleName().equals(
                    new String[]{"BackIssueFragment", "CurrentIssueFragment", "FavouritesFragment"}[position])) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Casts the found view, so the id must name a TextView inside the given root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The pager opens on its middle page, the current issue; back issues are grouped by year, and
     * an empty favourites list shows its message container.
     */
    @Test
    public void journalOpensItsIssuesAndInfo() throws Exception {
        IPCIssuesListingActivity activity = openJournal();
        assertEquals("Journal of Applied Science", text(activity.getWindow().getDecorView(), R.id.collapsing_bar_title));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView current = page(activity, 1).findViewById(R.id.current_issue_list);
        assertEquals(1, current.getAdapter().getItemCount());
        assertEquals("Volume 4, Issue 1", text(current.getChildAt(0), R.id.tvIssueTitle));

        ExpandableListView backIssues = page(activity, 0).findViewById(R.id.back_issue_list);
        assertEquals(1, backIssues.getExpandableListAdapter().getGroupCount());
        assertEquals("2021", backIssues.getExpandableListAdapter().getGroup(0));
        // Builds the year's child view straight from the adapter, with no view to recycle, instead
        // of expanding the group on screen.
        View yearGrid = backIssues.getExpandableListAdapter().getChildView(0, 0, true, null, backIssues);
        RecyclerView issues = yearGrid.findViewById(R.id.expChildRecyclerView);
        assertEquals(1, issues.getAdapter().getItemCount());

        RecyclerView favourites = page(activity, 2).findViewById(R.id.recycler_view);
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.error_msg_container).getVisibility());

        activity.findViewById(R.id.tvJournalInfo).performClick();
        // The journal info tap only queues an intent; the info screen is built from it by hand and
        // fills its title after its own request, hence the wait.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(IPCJournalInfoActivity.class.getName(), info.getComponent().getClassName());
        IPCJournalInfoActivity infoScreen = open(IPCJournalInfoActivity.class, info);
        View root = infoScreen.getWindow().getDecorView();
        waitUntil(() -> "Journal of Applied Science".equals(text(root, R.id.tv_journal_title)));
        assertEquals("A quarterly journal.", text(root, R.id.tv_journal_desc));
        assertEquals(View.GONE, root.findViewById(R.id.errorView).getVisibility());
    }

    /**
     * Taps the cover of the one current issue, checks that it opens issue 2001, and waits until
     * the article list has an adapter and at least one laid-out row.
     */
    private IPCArticleListingActivity openIssue(IPCIssuesListingActivity journal) throws InterruptedException {
        RecyclerView current = page(journal, 1).findViewById(R.id.current_issue_list);
        current.getChildAt(0).findViewById(R.id.imvCoverArt).performClick();
        Intent intent = shadowOf(journal).getNextStartedActivity();
        assertEquals("2001", intent.getStringExtra("issueId"));
        IPCArticleListingActivity activity = open(IPCArticleListingActivity.class, intent);
        RecyclerView articles = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> articles.getAdapter() != null && articles.getChildCount() > 0);
        return activity;
    }

    /**
     * The second row is article 3001, so one tap on its favourite box adds exactly that article
     * and a second tap removes it again.
     */
    @Test
    public void issueListsArticlesAndFavouritesToggle() throws Exception {
        IPCArticleListingActivity activity = openIssue(openJournal());
        RecyclerView articles = activity.findViewById(R.id.recycler_view);
        assertEquals(2, articles.getAdapter().getItemCount());
        assertEquals("A note on river silt", text(articles.getChildAt(0), R.id.articleTitle));
        assertEquals("Soil moisture at depth", text(articles.getChildAt(1), R.id.articleTitle));

        View favourite = articles.getChildAt(1).findViewById(R.id.chk_fav);
        favourite.performClick();
        List<ShelfItem> favourites = client.getFavoriteArticle(JOURNAL);
        assertEquals(1, favourites.size());
        assertEquals("3001", favourites.get(0).getId());
        favourite.performClick();
        assertTrue(client.getFavoriteArticle(JOURNAL).isEmpty());
    }

    /**
     * Two taps queue two intents, taken in the order they were started; the screens are destroyed
     * in reverse, as back would close them, and the test passes if neither teardown throws.
     */
    @Test
    public void anIssueOpenedTwiceClosesTwice() throws Exception {
        IPCIssuesListingActivity journal = openJournal();
        View cover = ((RecyclerView) page(journal, 1).findViewById(R.id.current_issue_list)).getChildAt(0).findViewById(R.id.imvCoverArt);
        // a double tap on the cover opens the issue twice; back closes the second, then the first
        cover.performClick();
        cover.performClick();
        ActivityController<IPCArticleListingActivity> first = Robolectric.buildActivity(IPCArticleListingActivity.class, shadowOf(journal).getNextStartedActivity()).setup();
        ActivityController<IPCArticleListingActivity> second = Robolectric.buildActivity(IPCArticleListingActivity.class, shadowOf(journal).getNextStartedActivity()).setup();
        for (ActivityController<IPCArticleListingActivity> screen : List.of(first, second)) {
            RecyclerView articles = screen.get().findViewById(R.id.recycler_view);
            waitUntil(() -> articles.getAdapter() != null && articles.getChildCount() > 0);
        }
        second.pause().stop().destroy();
        first.pause().stop().destroy();
        assertTrue(first.get().isDestroyed());
    }

    /**
     * The second row is article 3001 and the first is 3002; both are downloaded through one
     * service instance, then each row opens its own reader.
     */
    @Test
    public void articleDownloadsAndOpensAndItsAbstractShows() throws Exception {
        IPCArticleListingActivity activity = openIssue(openJournal());
        RecyclerView articles = activity.findViewById(R.id.recycler_view);
        View row = articles.getChildAt(1);

        row.findViewById(R.id.articleDetails).performClick();
        Intent meta = shadowOf(activity).getNextStartedActivity();
        assertEquals("3001", meta.getStringExtra("articleid"));
        IPCArticleMetaInfoActivity metaScreen = open(IPCArticleMetaInfoActivity.class, meta);
        WebView abstractView = metaScreen.findViewById(R.id.webview_article);
        // The abstract reaches the WebView through loadDataWithBaseURL, so the shadow's last call
        // holds its HTML.
        assertTrue(shadowOf(abstractView).getLastLoadDataWithBaseURL().data.contains("We measure soil moisture in dry seasons."));
        assertEquals("Soil moisture at depth", text(metaScreen.getWindow().getDecorView(), R.id.tv_article_title));
        // the info entries show as formatted text, each with all its values
        String info = text(metaScreen.getWindow().getDecorView(), R.id.tv_article_author);
        // The info text has to be rendered from HTML: its values are present while the b and br
        // tags are gone.
        assertTrue(info, info.contains("File Size , 1,KB") && info.contains("K. Arendt"));
        assertFalse(info, info.contains("<b>") || info.contains("<br>"));

        // "download" on each article; the system reports the download service running once it is started
        row.findViewById(R.id.subscription).performClick();
        // The tap only queues the service start; the service is built by hand from that intent.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(ArticleDownloadService.class.getName(), start.getComponent().getClassName());
        // The app's check for a running download service reads ActivityManager, so the shadow is
        // given a single running entry for ArticleDownloadService before the second tap.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ArticleDownloadService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Start id 1 for the first article; the second start below goes to the same service with
        // start id 2.
        ServiceController<ArticleDownloadService> service = Robolectric.buildService(ArticleDownloadService.class, start).create().startCommand(0, 1);
        articles.getChildAt(0).findViewById(R.id.subscription).performClick();
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        Storage storage = StorageFactory.getInstance(app).getStorage();
        // Status 2 is the value these tests wait on for a finished download; both articles must
        // reach it.
        waitUntil(() -> storage.getBookshelfItem("3001").getDownloadStatus() == 2 && storage.getBookshelfItem("3002").getDownloadStatus() == 2);
        ShelfItem article = storage.getBookshelfItem("3001");
        assertTrue(new File(article.getDownloadedFileLocation()).length() > 0);

        // With 3001 downloaded, tapping its row again opens SoldeBexActivity on the same file path
        // stored for the shelf item.
        row.findViewById(R.id.subscription).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoldeBexActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(article.getDownloadedFileLocation(), reader.getStringExtra("filePath"));

        // the EPUB article's row: ReaderActivity reads the unpacked article and starts the reader on its first chapter
        articles.getChildAt(0).findViewById(R.id.subscription).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(ReaderActivity.class, open).setup();
        // A one-element array lets the lambda keep the intent it takes; once it is set, the ||
        // stops later polls from taking another intent from the queue.
        Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EPUBReader.class.getName(), started[0].getComponent().getClassName());
        EPUBReader book = Robolectric.buildActivity(EPUBReader.class, started[0]).setup().get();
        // Idles once more so the fragment loads the first chapter into its WebView.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(book.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data.contains("Silt loads follow the rains. This is chapter 1"));
    }
}
