package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The client's calls against the stand-in bookstore server, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreClientServerTest {

    private StandInServer server;
    private ServiceClient client;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the singletons would otherwise keep an earlier test's application
        Singletons.clear(BookstoreClient.class, StorageFactory.class, GoogleVersionPreferences.class, SQLLiteHelper.class,
                PersistentStorage.class);
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // as SplashScreen does before the client starts
        SecurityProvider.getSecurityModule(context, 0).createMasterKey();
        client = BookstoreClient.getInstance(context);
        client.setHost(server.getUrl());
        // as SplashScreen does for a retail sign-in
        client.getSetting().put("loginlevel", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void catalogueAndCategoriesAreStored() throws Exception {
        client.doSync(null);
        assertEquals(6, client.getCatalogsCount());
        // "Collection" is left out; Medicine sits under Science
        assertEquals("[Fiction, Science]", names(client.getCategories()));
        assertEquals("[Medicine]", names(client.getSubCategories()));
    }

    @Test
    public void registerThenLoginGivesUidAndWrongPasswordIsRefused() throws Exception {
        client.createNewAccount("ann", "s3cret");
        String uid = client.getUserId();
        assertNotNull(uid);
        assertThrows(BookstoreException.class, () -> client.createNewAccount("ann", "other"));

        client.login("reader", "reader123");
        assertFalse(uid.equals(client.getUserId()));
        client.login("ann", "s3cret");
        assertEquals(uid, client.getUserId());
        assertThrows(BookstoreException.class, () -> client.login("ann", "wrong"));
        // signing out frees this device, once
        assertTrue(client.deRegister());
        assertThrows(BookstoreException.class, () -> client.deRegister());
    }

    @Test
    public void bookshelfListsUsersBooksAndTheDownloadKeyOpensTheBook() throws Exception {
        client.login("reader", "reader123");
        client.doSyncMyBookShelf(null);
        ShelfItem book = client.getBookshelfItemFromBookshelfTable("1001");
        assertNotNull(book);
        assertNotNull(client.getBookshelfItemFromBookshelfTable("1005"));
        // its term ended years ago, so the server lists it under booksToBeDeleted
        assertNull(client.getBookshelfItemFromBookshelfTable("1006"));
        client.doCopy(null);
        assertEquals(500, client.getCopyLimit());

        JSONParser parser = new JSONParser(context);
        String url = parser.parseDownloadURL(downloadUrlResponse("1001"), StorageFactory.getInstance(context).getStorage(), book);
        File epub = new File(context.getCacheDir(), "1001.epub");
        try (FileOutputStream out = new FileOutputStream(epub)) {
            out.write(parser.downloadFile(url));
        }
        File dir = new File(context.getCacheDir(), "book/1001");
        new ExtractEpub(dir.getPath(), epub.getPath(), context, book)
                .readPasswordProtectedEpub(epub.getPath(), book.getEncKey(), false);
        assertTrue(new File(dir, "OEBPS/content.opf").isFile());

        client.createNewAccount("bob", "pw");
        assertNull(parser.parseDownloadURL(downloadUrlResponse("1002"), StorageFactory.getInstance(context).getStorage(), book));
        assertEquals("product_not_subscribed", parser.getDownloadUrlError());
    }

    @Test
    public void highlightSyncedUpComesBackDown() throws Exception {
        client.login("reader", "reader123");
        EpubSelectionItem highlight = new EpubSelectionItem();
        highlight.setBookId("1001");
        highlight.setOpfId("c1");
        highlight.setSelectionType(1);
        highlight.setSelectionRange("0:10");
        highlight.setSelectionDisplayText("quiet harbour");
        highlight.setSelectionColor("yellow");
        highlight.setSelectionCreationDate(String.valueOf(System.currentTimeMillis()));
        highlight.setStatus(1);
        highlight.setServerId(0);
        client.addEpubSelection(highlight);
        client.doSyncMyBookShelf(null);
        ShelfItem book = client.getBookshelfItemFromBookshelfTable("1001");

        client.syncOfflineHighlights(book, "firstTime");
        List<EpubSelectionItem> local = client.getAllEpubNotesAndHighlights("1001");
        assertEquals(1, local.size());
        assertTrue(local.get(0).getServerId() > 0);

        client.deleteEpubSelectionViaSync(local);
        assertTrue(client.getAllEpubNotesAndHighlights("1001").isEmpty());
        client.syncOnlineHighlights(book, "firstTime");
        local = client.getAllEpubNotesAndHighlights("1001");
        assertEquals(1, local.size());
        assertEquals("quiet harbour", local.get(0).getSelectionDisplayText());
    }

    @Test
    public void journalIssuesNeedTheDeviceKey() throws Exception {
        client.login("reader", "reader123");
        List<ShelfItem> issues = client.getAllIssueDetails(null, "1005");
        // without a device id the x-ipc-key can't be made, and the server refuses the request
        assertTrue(issues.isEmpty());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        issues = client.getAllIssueDetails(null, "1005");
        assertEquals(2, issues.size());
        assertEquals("CURRENT ISSUE", issues.get(0).getProductType());
        client.getAllArticleDetails(null, "2001");
        assertNotNull(client.getBookshelfItemFromBookshelfTable("3002"));
    }

    /** The bookdownloadurl request as the download services send it. */
    private String downloadUrlResponse(String bookId) throws Exception {
        JSONObject request = new JSONObject();
        request.put("deviceId", client.getDeviceId());
        request.put("local", "en");
        request.put("appVer", "5.0");
        request.put("uid", client.getUserId());
        request.put("version", "5.1");
        request.put("bid", bookId);
        return new PostRequest(server.getUrl() + "api/v5.0/bookdownloadurl", request, null).execute().toString();
    }

    private static String names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category c : categories) {
            names.add(c.getName());
        }
        return names.toString();
    }
}
