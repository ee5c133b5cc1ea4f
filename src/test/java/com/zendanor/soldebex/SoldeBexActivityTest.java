/*
 * Drives SoldeBexActivity under Robolectric with a password-protected two-page PDF that PDFBox
 * builds in setUp. It checks how highlights, notes and bookmarks are stored in the app's database,
 * shown again when the book reopens, and synced with a local server. setUp switches the network
 * off, and signInOnline later restores the saved NetworkInfo, so the sync tests sign in before
 * opening the reader. The reader is opened either straight from an intent (open) or from the shelf
 * (read). countTasks and settle let a test wait for the app's background AsyncTasks; other tests
 * cover the copy limit, view mode, a wrong password and the print policy.
 */
package com.zendanor.soldebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Point;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.soldebex.pdf.dialog.ViewModePickerDialogFragment;
import com.soldebex.pdf.tools.QuickMenu;
import com.soldebex.pdf.tools.QuickMenuItem;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.utils.BookmarkManager;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.PhoneDownloadManager;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.standin.server.StandInServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The PDF reader as the bookshelf starts it: file, password and book id. */
@RunWith(RobolectricTestRunner.class)
public class SoldeBexActivityTest {
    /** The stand-in server's PDF book, whose shelf row the reader syncs its annotations with. */
    private static final String BOOK = "1002";
    /**
     * This is the user password given to StandardProtectionPolicy and passed as the "password"
     * extra; the owner password is never handed to the reader.
     */
    private static final String PASSWORD = "retail-key";
    /** Covers "Hello PDF reader" on page 1 (text at 100,700 in 12 pt). */
    private static final Rect HELLO = new Rect(95, 695, 205, 712);
    /** Cover "Cell" and "Biology" of the title on the page of the server's book (at 72,720 in 18 pt). */
    private static final Rect CELL = new Rect(70, 715, 104, 737), BIOLOGY = new Rect(107, 715, 168, 737);

    private Context context;
    private File pdf;
    /**
     * signInOnline and the second-device step replace this, so later assertions read rows through
     * the signed-in client.
     */
    private ServiceClient client;
    private ConnectivityManager network;
    /**
     * Saved before setUp switches the network off, so that the tests can go online again by
     * putting it back.
     */
    private NetworkInfo connected;
    /**
     * The executor wrapper changes this on worker threads while settle reads it on the test
     * thread, hence the atomic. It only counts after countTasks has run, so before then it stays
     * 0.
     */
    private final AtomicInteger tasks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The file is written again before each test in the app's files directory.
        pdf = new File(context.getFilesDir(), "book.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Each string gets its own A4 page with its line drawn at 100,700 in 12 pt Helvetica,
            // so HELLO's rectangle falls on the text spot of either page.
            for (String line : new String[]{"Hello PDF reader", "Second page"}) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                    out.beginText();
                    out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    out.newLineAtOffset(100, 700);
                    out.showText(line);
                    out.endText();
                }
            }
            // Because PASSWORD is the user password, the file cannot be opened without it; the
            // wrong-password test depends on this.
            doc.protect(new StandardProtectionPolicy("owner", PASSWORD, new AccessPermission()));
            doc.save(pdf);
        }
        // Rows are read through this client until a sign-in returns another one.
        client = BookstoreClient.getInstance(context);
        // offline, so the reader's server syncs leave the stored rows alone
        network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before the next line clears it, otherwise there would be nothing to restore when a
        // test goes online.
        connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
    }

    /**
     * Passes the three extras the shelf would send, runs the activity through setup and then idles
     * the main looper, so work posted during start-up is done before the test looks.
     */
    private ActivityController<SoldeBexActivity> open() {
        Intent intent = new Intent(context, SoldeBexActivity.class);
        intent.putExtra("filePath", pdf.getPath());
        intent.putExtra("password", PASSWORD);
        intent.putExtra("bookId", BOOK);
        ActivityController<SoldeBexActivity> controller = Robolectric.buildActivity(SoldeBexActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PdfViewCtrlTabHostFragment2 viewer(ActivityController<SoldeBexActivity> c) {
        // The cast assumes the viewer fragment is the one sitting in R.id.fragment_container.
        return (PdfViewCtrlTabHostFragment2) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Searches the first row, the second row and then the overflow, and returns the first item
     * with the id. It returns null when the reader left the item off, and the share check relies
     * on that null.
     */
    private static QuickMenuItem item(QuickMenu menu, int id) {
        List<QuickMenuItem> all = new ArrayList<>(menu.getFirstRowMenuItems());
        all.addAll(menu.getSecondRowMenuItems());
        all.addAll(menu.getOverflowMenuItems());
        for (QuickMenuItem item : all) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    /** Taps the downloaded book's row on the shelf, which starts the reader on it, and waits while it syncs. */
    private ActivityController<SoldeBexActivity> read(RecyclerView list) throws Exception {
        // The reader is built from the intent the shelf actually started, so the test sees the
        // extras the shelf sends and not ones it made up itself.
        DemoShelf.tap(list, BOOK);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SoldeBexActivity> controller = Robolectric.buildActivity(SoldeBexActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs the app's background tasks on the phone's threads, counting the ones still running. */
    private void countTasks() {
        // A cached pool lets several tasks run at once, so one task waiting on another cannot
        // block the pool.
        Executor threads = Executors.newCachedThreadPool();
        // Each task is counted before it is handed to the pool and uncounted in finally, so a task
        // that throws still lets settle return; this must run before the tasks it should count are
        // started.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
    }

    /** Waits until the app's background tasks (the shelf's and the reader's syncs) have ended. */
    private void settle() throws InterruptedException {
        // Returns as soon as the counter reads zero; if countTasks was never called the counter is
        // always zero and this returns at once.
        DemoShelf.waitFor(() -> tasks.get() == 0);
    }

    /** Signs the demo reader in against the server and puts the device online. */
    private void signInOnline(StandInServer server) throws Exception {
        // The client that the sign-in returns replaces the one made in setUp, and later row checks
        // go through it.
        client = DemoShelf.signIn(RuntimeEnvironment.getApplication(), server);
        shadowOf(network).setActiveNetworkInfo(connected);
    }

    /** Signs the demo reader in online and downloads the PDF book from its shelf row; returns the shelf list. */
    private RecyclerView withTheBookDownloaded(StandInServer server) throws Exception {
        // Runs first, so the tasks of the sign-in and the download are counted and settle waits
        // for them.
        countTasks();
        signInOnline(server);
        RecyclerView list = DemoShelf.download(RuntimeEnvironment.getApplication(), BOOK);
        settle();
        return list;
    }

    /** Empties the app's database, as a second device of the same reader starts with none. */
    private void clearStorage() {
        // Deletes the rows of every user table, skipping SQLite's own tables and android_metadata,
        // but keeps the tables, so the app sees an empty but usable database.
        SQLiteDatabase db = SQLLiteHelper.getInstance(context).getWritableDatabase();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null)) {
            while (tables.moveToNext()) {
                db.delete(tables.getString(0), null, null);
            }
        }
    }

    private static Annot note(PDFDoc doc, String contents) throws Exception {
        for (org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation a : doc.getPage(1).getPDPage().getAnnotations()) {
            // Only page 1 is searched, and only a Text annotation whose contents match exactly;
            // the first match is wrapped on its own COS object, and null comes back if nothing
            // matches.
            if (a.getSubtype().equals("Text") && contents.equals(a.getContents())) {
                return new Annot(doc, a.getCOSObject());
            }
        }
        return null;
    }

    private static List<String> annotsOnPage(PDFDoc doc, int page) throws Exception {
        List<String> found = new ArrayList<>();
        for (org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation a : doc.getPage(page).getPDPage().getAnnotations()) {
            // In page order, a note gives "Text:Check this" and its popup "Popup:Check this",
            // while a highlight without contents gives just "Highlight".
            found.add(a.getSubtype() + (TextUtils.isEmpty(a.getContents()) ? "" : ":" + a.getContents()));
        }
        return found;
    }

    @Test
    public void highlightsAndNoteComeBackOnReopenAndARemovedHighlightStaysRemoved() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Online from the start, so closing the reader sends its rows to the server.
        signInOnline(server);
        ActivityController<SoldeBexActivity> first = open();
        PDFViewCtrl ctrl = viewer(first).getPDFViewCtrl();
        // A count of two shows that the protected file opened with the password from the intent.
        assertEquals(2, ctrl.getDoc().getPageCount());
        ToolManager tools = viewer(first).getToolManager();

        QuickMenu menu = tools.selectText(1, HELLO);
        // the reader takes share and search off the menu
        assertEquals(null, item(menu, R.id.qm_share));
        tools.clickQuickMenuItem(item(menu, R.id.qm_highlight));
        // The same rectangle is selected on page 2, so the book ends up with two highlight rows,
        // one per page.
        tools.clickQuickMenuItem(item(tools.selectText(2, HELLO), R.id.qm_highlight));
        tools.addNote(1, new Point(300, 400), "Check this");

        // The rows are checked before any close, so they must be stored as soon as each annotation
        // is made.
        List<EpubSelectionItem> highlights = client.getAllPdfHighLightForBook(BOOK);
        assertEquals(2, highlights.size());
        assertEquals("Hello PDF reader", highlights.get(0).getSelectionDisplayText());
        List<EpubSelectionItem> notes = client.getAllPdfNotesUpdate(BOOK);
        assertEquals(1, notes.size());
        assertEquals("Check this", notes.get(0).getSelectionDisplayText());
        // closing the reader syncs, and the server gives each highlight its id
        first.pause().stop().destroy();
        // This waits instead of asserting, because the closing sync runs in the background and a
        // row only has a server id above 0 once the answer is stored.
        DemoShelf.waitFor(() -> client.getAllPdfHighLightForBook(BOOK).stream().allMatch(row -> row.getServerId() > 0));

        ActivityController<SoldeBexActivity> second = open();
        PDFDoc doc = viewer(second).getPDFViewCtrl().getDoc();
        // On page 1 the highlight comes first, then the note as a Text annotation followed by its
        // Popup, both carrying the note text.
        assertEquals(Arrays.asList("Highlight", "Text:Check this", "Popup:Check this"), annotsOnPage(doc, 1));
        assertEquals(Arrays.asList("Highlight"), annotsOnPage(doc, 2));

        // removing a highlight takes it off the page, and offline it stays off when the book reopens
        viewer(second).getToolManager().deleteAnnot(new Annot(doc, doc.getPage(1).getPDPage().getAnnotations().get(0).getCOSObject()));
        assertEquals(Arrays.asList("Text:Check this", "Popup:Check this"), annotsOnPage(doc, 1));
        // Closing offline keeps the removal on the device only, and the reopened book must still
        // leave it off page 1 while page 2 keeps its highlight.
        shadowOf(network).setActiveNetworkInfo(null);
        second.pause().stop().destroy();
        ActivityController<SoldeBexActivity> third = open();
        PDFDoc reopened = viewer(third).getPDFViewCtrl().getDoc();
        assertEquals(Arrays.asList("Text:Check this", "Popup:Check this"), annotsOnPage(reopened, 1));
        assertEquals(Arrays.asList("Highlight"), annotsOnPage(reopened, 2));

        // closing online sends the removal; once the server has it the device drops the row
        shadowOf(network).setActiveNetworkInfo(connected);
        third.pause().stop().destroy();
        // Once back online, closing sends the removal, and the device's highlight rows drop from
        // two to one when the server confirms.
        DemoShelf.waitFor(() -> client.getAllPdfHighLightForBook(BOOK).size() == 1);
        // This asks the server's online highlight sync for this user from an empty lastsynctime
        // and expects exactly one entry under data.deleteRecord, the removed highlight.
        JSONObject request = new JSONObject().put("uid", client.getUserId()).put("lastsynctime", "");
        JSONObject changes = new JSONObject(new PostRequest(server.getUrl() + "webcall/synconlinepdfhighlights", request, null).execute().toString());
        assertEquals(1, changes.getJSONObject("data").getJSONArray("deleteRecord").length());
        server.stop();
    }

    @Test
    @Config(shadows = PhoneDownloadManager.class)
    public void aRemovedNoteStaysRemovedAndNotesAndHighlightsReachASecondDevice() throws Exception {
        StandInServer server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The book is signed in for, downloaded from its shelf row and waited on before the reader
        // opens.
        RecyclerView list = withTheBookDownloaded(server);
        ActivityController<SoldeBexActivity> first = read(list);
        ToolManager tools = viewer(first).getToolManager();
        // One highlight per title word, so a second device must get two rows back, "Cell" then
        // "Biology".
        tools.clickQuickMenuItem(item(tools.selectText(1, CELL), R.id.qm_highlight));
        tools.clickQuickMenuItem(item(tools.selectText(1, BIOLOGY), R.id.qm_highlight));
        tools.addNote(1, new Point(300, 400), "Keep this");
        tools.addNote(1, new Point(300, 200), "Drop this");
        // closing the reader sends the notes, and the server gives each its id
        first.pause().stop().destroy();
        settle();
        // Asserted at once because settle has already waited for the closing sync.
        assertTrue(client.getAllPdfNotesForBook(BOOK).stream().allMatch(row -> row.getServerId() > 0));

        // a note removed in the reopened book stays removed, and the removal reaches the server;
        // so does a note removed as soon as it is added
        ActivityController<SoldeBexActivity> second = read(list);
        PDFDoc doc = viewer(second).getPDFViewCtrl().getDoc();
        tools = viewer(second).getToolManager();
        tools.deleteAnnot(note(doc, "Drop this"));
        // addNote returns the new annotation, so it is removed before any sync has sent it.
        tools.deleteAnnot(tools.addNote(1, new Point(100, 300), "Gone at once"));
        second.pause().stop().destroy();
        settle();
        // Page 1 after the removals shows both highlights and the kept note with its popup.
        List<String> shown = Arrays.asList("Highlight", "Highlight", "Text:Keep this", "Popup:Keep this");
        assertEquals(shown, annotsOnPage(viewer(read(list)).getPDFViewCtrl().getDoc(), 1));
        JSONObject request = new JSONObject().put("uid", client.getUserId()).put("lastsynctime", "");
        // Two notes are deleted but deleteRecord must hold one entry: "Drop this" had reached the
        // server, while "Gone at once" never did; insertRecord keeps only "Keep this".
        JSONObject notes = new JSONObject(new PostRequest(server.getUrl() + "webcall/synconlineusernotes", request, null).execute().toString()).getJSONObject("data");
        assertEquals(1, notes.getJSONArray("insertRecord").length());
        assertEquals("Keep this", notes.getJSONArray("insertRecord").getJSONObject(0).getString("noteDescription"));
        assertEquals(1, notes.getJSONArray("deleteRecord").length());

        // a second device of the same reader gets the note and the highlights with the book
        clearStorage();
        client = DemoShelf.signIn(app, server);
        list = DemoShelf.download(app, BOOK);
        settle();
        List<String> highlights = new ArrayList<>();
        client.getAllPdfHighLightForBook(BOOK).forEach(row -> highlights.add(row.getSelectionDisplayText()));
        // The highlights come back in the order they were made, "Cell" before "Biology".
        assertEquals(Arrays.asList("Cell", "Biology"), highlights);
        // The reader on the second device must show the same page 1 as the first device.
        assertEquals(shown, annotsOnPage(viewer(read(list)).getPDFViewCtrl().getDoc(), 1));
        server.stop();
    }

    /** Sends the first device's records of the book in a sync of the given kind; returns the server's answer to them. */
    private JSONArray firstDeviceSends(StandInServer server, String uri, String kind, String part, JSONObject... records) throws Exception {
        // Builds {uid, IPCMODALBOOKID, kind: {part: [records]}}, for example kind "notes" with
        // part "insertRecord". The answer is read from data.result under the same part name, so
        // the server has to return that array.
        JSONObject request = new JSONObject().put("uid", client.getUserId()).put("IPCMODALBOOKID", BOOK)
                .put(kind, new JSONObject().put(part, new JSONArray(Arrays.asList(records))));
        return new JSONObject(new PostRequest(server.getUrl() + "webcall/" + uri, request, null).execute().toString())
                .getJSONObject("data").getJSONObject("result").getJSONArray(part);
    }

    /** The server ids of the book's stored rows, in order. */
    private List<Integer> storedServerIds() {
        List<Integer> ids = new ArrayList<>();
        // The assertions expect both the note rows and the highlight rows here.
        client.getAllEpubSelectionsForBook(BOOK).forEach(row -> ids.add(row.getServerId()));
        // Sorting in natural order makes the comparison ignore the order in which the rows were
        // stored.
        ids.sort(null);
        return ids;
    }

    @Test
    @Config(shadows = PhoneDownloadManager.class)
    public void notesAndHighlightsFromTheServerAreStoredOnceAndOneRemovedThereGoes() throws Exception {
        StandInServer server = StandInServer.start(0);
        RecyclerView list = withTheBookDownloaded(server);
        // then the first device's two notes and two highlights reach the server (ids 1 to 4), and
        // the two syncs the reader starts on opening both fetch them
        firstDeviceSends(server, "syncofflineusernotes", "notes", "insertRecord",
                new JSONObject().put("offlineId", "11").put("noteDescription", "Keep this").put("notePageNumber", "1"),
                new JSONObject().put("offlineId", "12").put("noteDescription", "And this").put("notePageNumber", "1"));
        // The answer is kept because its first entry goes back to the server later as the delete
        // record.
        JSONArray highlights = firstDeviceSends(server, "syncofflinepdfhighlights", "highlights", "insertRecord",
                new JSONObject().put("offlineId", "13").put("highlightText", "Cell").put("pageNumber", "1"),
                new JSONObject().put("offlineId", "14").put("highlightText", "Biology").put("pageNumber", "1"));
        ActivityController<SoldeBexActivity> reader = read(list);
        // Four ids, not eight: both syncs the reader starts fetch the same records, and each must
        // be stored only once.
        assertEquals(Arrays.asList(1, 2, 3, 4), storedServerIds());
        reader.pause().stop().destroy();
        // Closing and settling first means the closing sync is over before the server's data
        // changes.
        settle();

        // the first device removes a highlight, and on the next open it is gone here too
        firstDeviceSends(server, "syncofflinepdfhighlights", "highlights", "deleteRecord", highlights.getJSONObject(0));
        read(list);
        // Reopening from the shelf drops id 3 and leaves 1, 2 and 4.
        assertEquals(Arrays.asList(1, 2, 4), storedServerIds());
        server.stop();
    }

    @Test
    public void bookmarkTogglesAndComesBack() throws Exception {
        ActivityController<SoldeBexActivity> first = open();
        // Offline and without a server, the toggle alone must store a row with page display "2".
        viewer(first).getToolManager().toggleBookmark(2);
        List<EpubSelectionItem> bookmarks = client.getAllEpubBookmarks(BOOK);
        assertEquals(1, bookmarks.size());
        assertEquals("2", bookmarks.get(0).getPageDisplayNo());
        first.pause().stop().destroy();

        ActivityController<SoldeBexActivity> second = open();
        PdfViewCtrlTabHostFragment2 viewer = viewer(second);
        // The reopened document gets the stored bookmark back as exported JSON with a single entry
        // titled "Page 2".
        assertEquals("{\"1\":\"Page 2\"}", BookmarkManager.exportPdfBookmarks(viewer.getPDFViewCtrl().getDoc()));
        // Toggling the same page a second time removes the row.
        viewer.getToolManager().toggleBookmark(2);
        assertEquals(0, client.getAllEpubBookmarks(BOOK).size());
    }

    @Test
    public void aSyncedBookmarkRemovedStaysOffOnReopenAndCanBeAddedAgain() throws Exception {
        StandInServer server = StandInServer.start(0);
        signInOnline(server);
        ActivityController<SoldeBexActivity> first = open();
        viewer(first).getToolManager().toggleBookmark(2);
        // closing the reader syncs, and the server gives the bookmark its id
        first.pause().stop().destroy();
        // Both conditions are needed, because the row exists before the sync and only gets its
        // server id from the answer.
        DemoShelf.waitFor(() -> client.getAllEpubBookmarks(BOOK).size() == 1 && client.getAllEpubBookmarks(BOOK).get(0).getServerId() > 0);

        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<SoldeBexActivity> second = open();
        // Offline again, so this removal of a synced bookmark stays on the device when the reader
        // closes.
        viewer(second).getToolManager().toggleBookmark(2);
        second.pause().stop().destroy();
        ActivityController<SoldeBexActivity> third = open();
        // The third open must show no bookmark, not the synced one from the server row.
        assertEquals("{}", BookmarkManager.exportPdfBookmarks(viewer(third).getPDFViewCtrl().getDoc()));
        viewer(third).getToolManager().toggleBookmark(2);
        third.pause().stop().destroy();
        // Adding it again after the removal must survive another reopen.
        assertEquals("{\"1\":\"Page 2\"}", BookmarkManager.exportPdfBookmarks(viewer(open()).getPDFViewCtrl().getDoc()));
        server.stop();
    }

    @Test
    public void copyPastTheBooksLimitIsRefused() {
        CopyCountData limit = new CopyCountData();
        // Copying is allowed with a limit of 20 characters.
        limit.setCopyText("true");
        limit.setCopyTextLength("20");
        StorageFactory.getInstance(context).getStorage().addCopyData(limit);
        ActivityController<SoldeBexActivity> c = open();
        ToolManager tools = viewer(c).getToolManager();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // The first copy is 16 characters, which fits under 20, so it reaches the clipboard and is
        // counted.
        tools.clickQuickMenuItem(item(tools.selectText(1, HELLO), R.id.qm_copy));
        assertEquals("Hello PDF reader", String.valueOf(clipboard.getText()));
        assertEquals(16, client.getCopyLengthForBook(BOOK));

        // A second copy would make 16 + 16 = 32, which is more than 20, so the clipboard is left
        // empty and the count stays 16.
        tools.clickQuickMenuItem(item(tools.selectText(1, HELLO), R.id.qm_copy));
        assertTrue(TextUtils.isEmpty(clipboard.getText()));
        assertEquals(16, client.getCopyLengthForBook(BOOK));
    }

    @Test
    public void viewModePickerAppliesAndWrongPasswordOpensNothing() {
        ActivityController<SoldeBexActivity> c = open();
        // The toolbar is taken to be the first child of the viewer's view.
        Toolbar toolbar = (Toolbar) ((ViewGroup) viewer(c).getView()).getChildAt(0);
        assertTrue(toolbar.getMenu().findItem(R.id.view_mode).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.view_mode, 0);
        // Idling lets the picker's dialog fragment be added under the tag "dialog" before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewModePickerDialogFragment picker = (ViewModePickerDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, 1, 1);
        // Clicking list position 1 in the picker must switch the viewer to facing mode.
        assertEquals(PDFViewCtrl.PagePresentationMode.FACING, viewer(c).getPDFViewCtrl().getPagePresentationMode());

        Intent intent = new Intent(context, SoldeBexActivity.class);
        intent.putExtra("filePath", pdf.getPath());
        intent.putExtra("password", "wrong");
        intent.putExtra("bookId", BOOK);
        ActivityController<SoldeBexActivity> wrong = Robolectric.buildActivity(SoldeBexActivity.class, intent).setup();
        // With the wrong password the reader still starts, but no document is loaded.
        assertEquals(null, viewer(wrong).getPDFViewCtrl().getDoc());
    }
    @Test
    public void printPopupPrintsAWatermarkedCopyOfTheAllowedPages() throws Exception {
        PrintConfigurationItem policy = new PrintConfigurationItem();
        policy.setBookMasterId(BOOK);
        policy.setPrintEnabled(true);
        policy.setPageRangeType("PAGES");
        // A range type of "PAGES" with range "1" lets the book print one distinct page, which the
        // message below counts.
        policy.setPageRange("1");
        policy.setShouldWatermark(true);
        policy.setWatermarkTextsource("LICENSED COPY");
        policy.setWatermarkTextPosition("BR");
        client.addDBpdfPrintStatus(policy);
        ActivityController<SoldeBexActivity> c = open();
        Toolbar toolbar = (Toolbar) ((ViewGroup) viewer(c).getView()).getChildAt(0);
        toolbar.getMenu().performIdentifierAction(R.id.print, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("You can print 1 distinct pages from this book", ((TextView) popup.findViewById(R.id.tv_print_count_msg)).getText().toString());

        ((EditText) popup.findViewById(R.id.start_page)).setText("1");
        ((EditText) popup.findViewById(R.id.end_page)).setText("2");
        // Pages 1 to 2 are two pages against an allowance of one, so an error is shown instead of
        // a copy.
        popup.findViewById(R.id.print_btn).performClick();
        assertEquals("You exceeded print range", ((TextView) popup.findViewById(R.id.print_error_msg)).getText().toString());

        ((EditText) popup.findViewById(R.id.end_page)).setText("1");
        // The range 1 to 1 fits, so one copy is written to the cache's download folder.
        popup.findViewById(R.id.print_btn).performClick();
        File[] copies = new File(context.getCacheDir(), "download").listFiles();
        assertEquals(1, copies.length);
        try (PDDocument copy = org.apache.pdfbox.Loader.loadPDF(copies[0])) {
            assertEquals(1, copy.getNumberOfPages());
            // The copy holds only page 1, and its extracted text is that page's line.
            assertEquals("Hello PDF reader", new org.apache.pdfbox.text.PDFTextStripper().getText(copy).trim());
        }
    }
}
