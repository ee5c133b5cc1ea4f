/*
 * Exercises the app's SQLite-backed Storage against Robolectric's per-test application: settings,
 * catalogue, bookshelf and download state, EPUB selections and their sync, journal issues and
 * articles, copy and print limits, the image shelf, and reader bookmarks. setUp clears the
 * StorageFactory singleton and fetches a fresh storage, so each test starts from empty tables.
 * Most tests write through one call and read back through others, pinning how those calls agree.
 * Examples are replacing a setting, keeping download state across a re-sync, and deleting a book's
 * selections with the book. Some journal and bookmark calls go through a separately built
 * SqliteStorageImpl or BookmarksDAO on the same context.
 */
package com.zendanor.client.android.bsa.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.epub3.Controller;
import com.zendanor.client.android.epub3.DBControllerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteStorageImplTest {

    private Context context;
    /**
     * Reassigned in setUp for every test, so no test sees another's rows.
     */
    private Storage storage;

    @Before
    public void setUp() throws Exception {
        // StorageFactory keeps one storage per process; each Robolectric test has a new application.
        Singletons.clear(StorageFactory.class);
        context = RuntimeEnvironment.getApplication();
        // Must follow the clear above, or getInstance would hand back the storage built for an
        // earlier application.
        storage = StorageFactory.getInstance(context).getStorage();
    }

    /**
     * Every shelf item is given the EPUB format. parentId links issues to their journal and
     * articles to their issue, as the journal test below relies on.
     */
    private static ShelfItem shelfItem(String id, String name, String parentId, String productType) {
        ShelfItem item = new ShelfItem();
        item.setId(id);
        item.setName(name);
        item.setFormat(ShelfItem.TYPE_EPUB);
        item.setProductParentId(parentId);
        item.setProductType(productType);
        return item;
    }

    /**
     * Every selection gets status 1 and server id 0. The sync steps later set a server id on the
     * copies they pass in.
     */
    private static EpubSelectionItem selection(String bookId, String opfId, int type, String range) {
        EpubSelectionItem item = new EpubSelectionItem();
        item.setBookId(bookId);
        item.setOpfId(opfId);
        item.setSelectionType(type);
        item.setSelectionRange(range);
        item.setStatus(1);
        item.setServerId(0);
        return item;
    }

    @Test
    public void settingsAreNullUntilStoredAndKeepOneValuePerKey() {
        // Before anything is stored, both lookups return null rather than an empty map.
        assertNull(storage.getAllSettings());
        assertNull(storage.getSettings("server.url"));
        storage.addSetting("server.url", "http://a/");
        // A second add on the same key replaces the value: the map below holds only the later URL,
        // and two keys remain in all.
        storage.addSetting("server.url", "http://b/");
        storage.addSetting("loginlevel", "1");
        assertEquals(Collections.singletonMap("server.url", "http://b/"), storage.getSettings("server.url"));
        assertEquals(2, storage.getAllSettings().size());
        storage.updateSetting("loginlevel", "2");
        // getServerCpUrlSettings returns the bare value string, not a map.
        assertEquals("2", storage.getServerCpUrlSettings("loginlevel"));
        storage.deleteSetting("loginlevel");
        assertNull(storage.getSettings("loginlevel"));
    }

    @Test
    public void catalogueBooksAreFilteredByCategoryAndKeywordAndUpdatedInPlace() {
        // Medicine has parent "0" and Surgery has parent "10", so Surgery is the one subcategory
        // of Medicine.
        storage.addCategories(Arrays.asList(new Category("10", "Medicine", "0"), new Category("11", "Surgery", "10")));
        assertEquals("Medicine", storage.getCategories().get(0).getName());
        assertEquals("11", storage.getSubCategories("10").get(0).getId());

        CatalogItem first = new CatalogItem();
        first.setId("b1");
        first.setName("Anatomy");
        // b1 stores its categories as a JSON array string; b2 stores a single plain id.
        first.setCategories("[\"10\",\"11\"]");
        first.addAdditionalInfo("Author", "Gray");
        CatalogItem second = new CatalogItem();
        second.setId("b2");
        second.setName("Botany");
        second.setCategories("12");
        storage.addCatlogBooks(Arrays.asList(first, second));
        // the catalogue sync stores each page item this way, new or already known
        first.setName("Anatomy 2nd");
        // An insert for an id already stored updates that row: the count stays 2 and b1's name
        // becomes "Anatomy 2nd".
        storage.queryCatalogBookTable(Storage.INSERT_TABLE, 0, false, "b1", first);
        // a bookshelf sync corrects the format of a catalogue book
        CatalogItem shelfCopy = new CatalogItem();
        shelfCopy.setFormat(CatalogItem.TYPE_PDF_CAT);
        // The update carries only a format, and only that is checked to change on b2.
        storage.queryCatalogBookTable(Storage.UPDATE_TABLE, 1, false, "b2", shelfCopy);
        assertEquals(CatalogItem.TYPE_PDF_CAT, storage.getCatalogitem("b2").getFormat());

        assertEquals(2, storage.getCatalogsCount());
        // Filtering by "1" finds nothing although "10", "11" and "12" contain it, so category ids
        // match whole, not as substrings.
        assertTrue(storage.getCatalogBooks(0, 20, Storage.SORTBY_ALL, null, "1").isEmpty());
        List<CatalogItem> surgery = storage.getCatalogBooks(0, 20, Storage.SORTBY_ALL, null, "11");
        assertEquals(1, surgery.size());
        assertEquals("Anatomy 2nd", surgery.get(0).getName());
        // The author comes from the "Author" entry added as additional info.
        assertEquals("Gray", surgery.get(0).getAuthors());
        // Lowercase "bot" counts Botany, so the keyword match ignores case.
        assertEquals(1, storage.getCategoryCount(Storage.SORTBY_ALL, "bot", null));
        // Title descending puts Botany ahead of "Anatomy 2nd".
        assertEquals("b2", storage.getCatalogBooks(0, 20, Storage.SORTBY_TITLE_DESC, null, null).get(0).getId());

        // Called with "deletecategory", the test expects every category to be gone afterwards.
        storage.deleteCategory("deletecategory");
        assertTrue(storage.getCategories().isEmpty());
    }

    @Test
    public void bookshelfDownloadStateReachesCatalogueAndSurvivesResync() {
        CatalogItem catalogue = new CatalogItem();
        catalogue.setId("b1");
        catalogue.setName("Anatomy");
        storage.addCatlogBook(catalogue);
        // The shelf item shares id b1 with the catalogue book, which is how download state reaches
        // the catalogue below.
        storage.addBookshelfBooks(Collections.singletonList(shelfItem("b1", "Anatomy", null, "BOOK")));

        storage.updateDownloadStatus("b1", CatalogItem.STATUS_DOWNLOADING, 40, null);
        assertEquals(CatalogItem.STATUS_DOWNLOADING, storage.getCatalogitem("b1").getDownloadStatus());
        // While the download is under way, b1 is listed by getBackup. After the finished download
        // and re-sync, the list is empty.
        assertEquals("b1", storage.getBackup().get(0).getId());
        storage.updateDownloadStatus("b1", CatalogItem.STATUS_DOWNLOADED, 100, "/books/b1");

        // Re-syncing the same id with a new name updates the name but keeps the status and file
        // location, and adds no second row.
        storage.addBookshelfBooks(Collections.singletonList(shelfItem("b1", "Anatomy, 2nd", null, "BOOK")));
        ShelfItem stored = storage.getBookshelfItem("b1");
        assertEquals("Anatomy, 2nd", stored.getName());
        assertEquals(CatalogItem.STATUS_DOWNLOADED, stored.getDownloadStatus());
        assertEquals("/books/b1", stored.getDownloadedFileLocation());
        assertEquals(1, storage.getBookselfItemsCount());
        assertTrue(storage.getBackup().isEmpty());

        storage.deleteMyBookshelf(0);
        // After the shelf is deleted, the no-argument call is expected to set the catalogue book's
        // status back to 0.
        storage.updateDownloadStatus();
        assertNull(storage.getBookshelfItem("b1"));
        assertEquals(0, storage.getCatalogitem("b1").getDownloadStatus());
    }

    @Test
    public void epubSelectionsAreListedByKindSyncedAndDeletedWithTheirBook() {
        storage.addBookshelfBook(shelfItem("b1", "Anatomy", null, "BOOK"));
        // The returned int is the new row's id, used below to read the row back and match the sync
        // answer.
        int highlight = storage.addEpubSelection(selection("b1", "ch1", EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT, "r1"));
        storage.addEpubSelection(selection("b1", "ch2", EpubSelectionItem.SELECTION_TYPE_NOTE, "r2"));
        storage.addEpubSelection(selection("b1", "ch1", EpubSelectionItem.SELECTION_TYPE_BOOKMARK, "p3"));

        // Notes and highlights exclude the bookmark: 2 of the 3 rows. Narrowing to ch1 leaves only
        // the highlight.
        assertEquals(2, storage.getAllEpubNotesAndHighlights("b1").size());
        assertEquals(1, storage.getAllEpubNotesAndHighlights("b1", "ch1").size());
        assertEquals(1, storage.getAllEpubBookmarks("b1").size());
        assertNotNull(storage.isBookmarkExist("b1", "ch1", "p3", EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
        Controller controller = DBControllerFactory.getDBController(2, context);
        // A controller from DBControllerFactory reads the same table and finds the highlight's id.
        assertEquals(highlight, (int) controller.getCurrentHighlight("b1", "ch1", "r1").get(0).getSelectionId());

        // the server answers an offline sync with the id it gave the highlight
        EpubSelectionItem answer = new EpubSelectionItem();
        answer.setSelectionId(highlight);
        answer.setServerId(77);
        answer.setUpdated(true);
        // The answer carries only the row id, server id and updated flag. The server id becomes 77
        // while the stored range "r1" is kept.
        storage.updateEpubSelections(Collections.singletonList(answer));
        EpubSelectionItem synced = storage.getEpubSelectionItemfromTable(highlight);
        assertEquals(77, (int) synced.getServerId());
        assertEquals("r1", synced.getSelectionRange());

        // an online insert of a known server id updates the row instead of adding one
        EpubSelectionItem online = selection("b1", "ch1", EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT, "r1b");
        online.setServerId(77);
        storage.addEpubSelectionsViaSync(Collections.singletonList(online));
        // Still 3 rows: the online copy with server id 77 replaced the existing row's range
        // instead of adding one.
        assertEquals(3, storage.getAllEpubSelectionsForBook("b1").size());
        assertEquals("r1b", storage.getEpubSelectionItemfromTable(highlight).getSelectionRange());

        EpubSelectionItem deleted = new EpubSelectionItem();
        deleted.setBookId("b1");
        deleted.setServerId(77);
        // Deleting by book and server id removes exactly one row.
        assertEquals(1, storage.deleteEpubSelectionViaSync(Collections.singletonList(deleted)));

        // Deleting the shelf book also removes all its selections.
        storage.deleteBookshelfBook("b1");
        assertTrue(storage.getAllEpubSelectionsForBook("b1").isEmpty());
    }

    @Test
    public void journalIssuesArticlesAndFavouritesHangUnderTheirJournal() {
        ShelfItem current = shelfItem("i2", "Issue 2", "j1", "CURRENT ISSUE");
        current.setPublishedDate("2020-03-01");
        ShelfItem back = shelfItem("i1", "Issue 1", "j1", "BACK ISSUE");
        back.setPublishedDate("2019-03-01");
        storage.addBookshelfBooks(Arrays.asList(shelfItem("j1", "Journal", null, "JOURNAL"), current, back,
                shelfItem("a1", "Article", "i1", "ARTICLE")));
        storage.addIpeftoBook("j1", "http://institution/ipef", "site9");

        // The current issue i2 is expected ahead of back issue i1.
        assertEquals("i2", storage.getIssuesBasedOnJournalId("j1", context).get(0).getId());
        assertEquals("j1", storage.getBookselfItemsNew(0, 0, 20, Storage.SORTBY_ALL, null, null, null).get(0).getId());
        // Of the four rows added, only the journal is listed and counted; issues and the article
        // hang under it.
        assertEquals(1, storage.getBookselfItemsCount());
        assertTrue(storage.isJournalBookSavedToBookshelfToJournal("j1"));
        SqliteStorageImpl journals = new SqliteStorageImpl(context);
        // Back-issue years come back as the stored date strings, while the filter below matches
        // the year "2019" alone.
        assertEquals(Collections.singletonList("2019-03-01"), journals.getBackIssueYear("j1"));
        assertEquals("i1", journals.getBackIssuesListWithYear("j1", "BACK ISSUE", "2019").get(0).getId());

        // The abstract is stored under the key "abstract" and returned in the article's extra meta
        // infos.
        journals.insertArticleDetails("a1", 0, "abstract", "About bones");
        journals.insert_update_favouirtes("a1", "j1", "1", "100");
        ShelfItem article = storage.getArticlesBasedOnIssueId("i1", context).get(0);
        assertEquals("About bones", article.getExtraMetaInfos().get("abstract"));
        assertEquals("1", article.getFavouriteStatus());
        assertEquals("a1", storage.getFavoriteArticle("j1").get(0).getId());
        // Setting the favourite status to "0" removes the article from the journal's favourites.
        journals.insert_update_favouirtes("a1", "j1", "0", "200");
        assertTrue(storage.getFavoriteArticle("j1").isEmpty());

        List<ShelfItem> names = journals.getJournalVolumeIssuename("a1");
        // The chain runs from the journal down to the article: journal, issue, article.
        assertEquals(Arrays.asList("Journal", "Issue 1", "Article"),
                Arrays.asList(names.get(0).getName(), names.get(1).getName(), names.get(2).getName()));
        String journalId = storage.getJournalIdFromArticleId("a1", context);
        assertEquals("j1", journalId);
        // The stored ipef map exposes the site code and URL under "siteCode" and "url".
        assertEquals("site9", storage.getIpeftoBook(journalId).get("siteCode"));
        assertEquals("http://institution/ipef", storage.getIpeftoBook(journalId).get("url"));
    }

    @Test
    public void copyAndPrintConfigurationLimitWhatAReaderMayTake() {
        // With no copy policy stored, the limit is 0.
        assertEquals(0, storage.getCopyLimit());
        CopyCountData policy = new CopyCountData();
        policy.setCopyText("true");
        policy.setCopyTextLength("500");
        storage.addCopyData(policy);
        // Storing the same policy twice leaves the limit at 500, not 1000.
        storage.addCopyData(policy);
        assertEquals(500, storage.getCopyLimit());
        BookCopyData copied = new BookCopyData();
        copied.setBookId("b1");
        copied.setOpfId("ch1");
        copied.setSelectedLength(120);
        storage.bookCopyData(copied);
        storage.bookCopyData(copied);
        // Each copy adds its length for the book: 120 + 120 = 240.
        assertEquals(240, storage.getCopyLengthForBook("b1"));

        storage.addSoldebexPrint(new PrintConfigurationItem("b1", true, true, "user", "TL", "RANGE", "1-5", null));
        // The second configuration for b1 replaces the first: printing disabled, pages printed
        // "3", and the status read back as the string "FALSE".
        storage.addSoldebexPrint(new PrintConfigurationItem("b1", false, false, "user", "TL", "RANGE", "1-5", "3"));
        PrintConfigurationItem print = storage.getPrintPdfDetail("b1");
        assertFalse(print.getPrintEnabled());
        assertEquals("3", print.getPagesPrinted());
        assertEquals("FALSE", storage.getPrintStatus("b1"));
        storage.deletePrintStatusDB();
        // After the print table is cleared, the status lookup returns null.
        assertNull(storage.getPrintStatus("b1"));
    }

    /**
     * Builds one insert for ImageShelf.CONTENT_URI, always for book b1. The image URI is the image
     * id plus ".png", and the timestamp is a string that getLastUpdatedDate reads back as a long.
     */
    private static ContentProviderOperation image(String chapter, String imageId, int mediaType) {
        return ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI).withValue("book_id", "b1").withValue("chap_id", chapter)
                .withValue("image_id", imageId).withValue("image_uri", imageId + ".png").withValue("desecription", "About " + imageId)
                .withValue("last_updated", "1700000000000").withValue("media_type", mediaType).build();
    }

    @Test
    public void imageShelfListsChaptersAndImagesOfABook() {
        // the rows that DownloadConfig's ImageShelfHandler queues for a book config file
        storage.addImageShelf(new ArrayList<>(Arrays.asList(image("c1", "i1", 1), image("c1", "i2", 1), image("c2", "v1", 0))));
        // Each chapter is listed once, in insertion order, although c1 has two rows.
        assertEquals(Arrays.asList("c1", "c2"), storage.getChapterListForImageShelf("b1"));
        // With the flag set, only c1 is returned, the chapter whose rows have media type 1.
        assertEquals(Collections.singletonList("c1"), storage.getChapterListForImageShelf("b1", true));
        assertEquals(2, storage.getImageListOfChapter("b1", "c1").size());
        assertEquals("About i2", storage.getImageDescription("b1", "i2.png"));
        assertEquals(1700000000000L, storage.getLastUpdatedDate("b1"));
        // The delete returns the 3 rows removed. Afterwards the last-updated date reads 0.
        assertEquals(3, storage.deleteImageShelf("b1"));
        assertEquals(0, storage.getLastUpdatedDate("b1"));
    }

    @Test
    public void readerBookmarksAreKeptPerBook() {
        BookmarksDAO dao = new BookmarksDAO(context);
        // The DAO is opened before use and closed at the end.
        dao.open();
        dao.createBookmark("12", "b1", "ch1", "40");
        dao.createBookmark("3", "b2", "ch1", "5");
        assertEquals("ch1", dao.getBookmarks("b1").get(0).getOpfId());
        // Deleting by book removes b1's single bookmark and leaves b2's.
        assertEquals(1, dao.deleteBookmark("b1"));
        assertTrue(dao.getBookmarks("b1").isEmpty());
        dao.close();
    }
}
