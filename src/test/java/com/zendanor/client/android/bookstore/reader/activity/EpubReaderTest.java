/*
 * Each test starts from setUp, which writes a three-chapter EPUB 2.0 book with an NCX contents
 * file. setUp puts the book on a fresh shelf through BookOpening.put, which clears the singletons
 * first. openBook then opens the book through ReaderActivity, keeps the EPUBReader's controller
 * for tests that pause, destroy or recreate it, and checks that a chapter was loaded. Assertions
 * read the HTML and base URL last handed to the WebView, the last script evaluated on it, and what
 * EPUBManager stored. Work the reader posts runs when the main looper idles, and await polls for
 * results that arrive later.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The reflowable EPUB reader opened as the bookshelf opens it: a three-chapter book, its chapters
 * under xhtml/, is unpacked and its pages encrypted by the download's own ExtractEpub, then
 * ReaderActivity starts EPUBReader. The WebView runs no script here, so the tests call the page
 * bridge as hilite.js, the search script, popupNotes() and the settings panel would, call the
 * WebViewClient as the WebView does for a tapped link, and read what the reader loaded and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

    /**
     * Serves both as the shelf id and as the package's dc:identifier. It is also the key for
     * marks, bookmarks, the font-size setting and the saved place in EpubBookSettings.
     */
    private static final String BOOK_ID = "9780001";
    private Application app;
    /**
     * The shelf item returned by BookOpening.put, which openBook hands to ReaderActivity as the
     * bookshelf would.
     */
    private ShelfItem item;
    /**
     * Set on each call to openBook, so after a second open it drives the newest reader.
     */
    private ActivityController<EPUBReader> readerController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The spine orders ch1, ch2 and ch3, so chapter indexes 0 to 2, the go-to seek bar and the
        // toc rows all follow that order. Opf ids ch1 to ch3 are the chapter ids that marks and
        // bookmarks are stored under.
        item = BookOpening.put(app, BOOK_ID, "Three Chapters", new String[][] {
                {"mimetype", "application/epub+zip"},
                BookOpening.container(),
                BookOpening.opf("2.0", "<dc:title>Three Chapters</dc:title><dc:identifier id=\"id\">" + BOOK_ID
                                + "</dc:identifier><dc:language>en</dc:language>",
                        "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                                + "<item id=\"ch1\" href=\"xhtml/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                                + "<item id=\"ch2\" href=\"xhtml/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                                + "<item id=\"ch3\" href=\"xhtml/ch3.xhtml\" media-type=\"application/xhtml+xml\"/>",
                        "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/><itemref idref=\"ch3\"/></spine>"),
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                        + "version=\"2005-1\"><head/><docTitle><text>Three Chapters</text></docTitle><navMap>"
                        + navPoint(1) + navPoint(2) + navPoint(3) + "</navMap></ncx>"},
                {"OEBPS/xhtml/ch1.xhtml", page("Chapter One", "An apple a day.")},
                {"OEBPS/xhtml/ch2.xhtml", page("Chapter Two", "The zebra runs.")},
                {"OEBPS/xhtml/ch3.xhtml", page("Chapter Three", "A quiet end.")}});
    }

    /**
     * Each page carries its title twice, in the head and in an h1, so a chapter can be recognised
     * by its title in the loaded HTML. The paragraph holds the words that search and highlighting
     * look for.
     */
    private static String page(String title, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>";
    }

    private static String navPoint(int n) {
        // Index 0 is empty so that names[n] lines up with chapters 1 to 3. For example,
        // navPoint(2) gives playOrder 2, the label Chapter Two and the source xhtml/ch2.xhtml.
        String[] names = {"", "Chapter One", "Chapter Two", "Chapter Three"};
        return "<navPoint id=\"np" + n + "\" playOrder=\"" + n + "\"><navLabel><text>" + names[n]
                + "</text></navLabel><content src=\"xhtml/ch" + n + ".xhtml\"/></navPoint>";
    }

    /**
     * Polls for up to 10000 ms. Before each check it idles the main looper for 100 ms of scheduler
     * time, and after it sleeps 20 ms of real time, so that both delayed posts and background
     * threads can progress. When time runs out it checks once more and returns that result instead
     * of throwing.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Opens the book as the bookshelf does and returns the reader ReaderActivity starts. */
    private EPUBReader openBook() throws Exception {
        // The started intent shows which reader ReaderActivity chose, so the class and book_title
        // checks prove it picked EPUBReader for this book.
        Intent started = BookOpening.open(app, item);
        assertEquals(EPUBReader.class.getName(), started.getComponent().getClassName());
        assertEquals("Three Chapters", started.getStringExtra("book_title"));
        // Stored in the field, replacing any reader from an earlier open in the same test.
        readerController = Robolectric.buildActivity(EPUBReader.class, started).setup();
        // Runs the posted load of the opening chapter before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the first chapter is loaded", web(readerController.get()).getLastLoadDataWithBaseURL());
        return readerController.get();
    }

    private static ShadowWebView web(EPUBReader reader) {
        // The shadow of the fragment's CustomWebView records everything that was loaded and
        // evaluated on it.
        return shadowOf(reader.mWebViewFragment.mWebview);
    }

    private static String shownPage(EPUBReader reader) {
        // The decrypted HTML of the last loadDataWithBaseURL call, which is the chapter now shown.
        return web(reader).getLastLoadDataWithBaseURL().data;
    }

    /** What the WebView reports when the loaded chapter has been laid out. */
    private static void pageFinished(EPUBReader reader) {
        // Reports the page in the order a real WebView does, started and then finished, using the
        // last load's base URL. Idling then runs what the client posts on finish, such as
        // reapplying marks or jumping to an anchor.
        CustomWebView view = reader.mWebViewFragment.mWebview;
        String url = web(reader).getLastLoadDataWithBaseURL().baseUrl;
        view.webViewClient.onPageStarted(view, url, null);
        view.webViewClient.onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String range(String text) {
        // The bridge takes ranges Base64 encoded. NO_WRAP keeps line breaks out of the encoded
        // string.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void opensDecryptedFirstChapterAndTurnsChapters() throws Exception {
        // Read as ISO-8859-1 so that any byte sequence decodes without error. The plain word must
        // not appear anywhere in the file.
        File stored = new File(Utility.getExtractedBookPath(item, app), "OEBPS/xhtml/ch1.xhtml");
        assertFalse("the unpacked page is encrypted",
                new String(Files.readAllBytes(stored.toPath()), StandardCharsets.ISO_8859_1).contains("apple"));

        EPUBReader reader = openBook();
        assertTrue(shownPage(reader).contains("An apple a day."));
        // The base URL ends in the chapter's file name, so relative links resolve inside xhtml/.
        assertTrue(web(reader).getLastLoadDataWithBaseURL().baseUrl.endsWith("ch1.xhtml"));

        // Here nextPage loads the next spine entry, so the index goes from 0 to 1, and
        // previousPage brings it back to 0.
        reader.mWebViewFragment.nextPage();
        assertTrue(shownPage(reader).contains("Chapter Two"));
        assertEquals(1, reader.getChapterIndex());
        reader.mWebViewFragment.previousPage();
        assertTrue(shownPage(reader).contains("Chapter One"));
        assertEquals(0, reader.getChapterIndex());
    }

    @Test
    public void highlightAndNoteAreStoredListedAndRemoved() throws Exception {
        EPUBReader reader = openBook();
        CustomWebView view = reader.mWebViewFragment.mWebview;
        // The singleton the reader writes to. Marks are read back through it by book id and
        // chapter id.
        EPUBManager manager = EPUBManager.getInstance();

        // the selection menu's highlight item, then hilite.js reports the marked text
        view.makeHilight();
        shadowOf(Looper.getMainLooper()).idle();
        // makeHilight sets a fresh class for the mark. That class becomes the page tag the stored
        // highlight is found by.
        String highlightClass = view.highlight_class;
        // The script is only recorded, not run, so the next line plays the part of hilite.js.
        assertEquals("Hilite.makeHighlight('" + highlightClass + "','#dfbdf9');",
                shadowOf(view).getLastEvaluatedJavascript());
        // Calls the bridge as hilite.js would, with the encoded range and the marked text.
        view.getJavaScriptInterface().addHighLightToDatabase(range("0/1:3,0/1:8"), "apple");
        // the note window's save, then hilite.js reports the noted text and the note's class
        view.makeNote("fruit");
        // makeNote sets another new class, so the note is stored under a different tag from the
        // highlight.
        String noteClass = view.highlight_class;
        view.getJavaScriptInterface().addNoteToDatabase(range("0/1:11,0/1:14"), "day", noteClass);

        // Both marks belong to ch1, the chapter the reader opened on.
        List<EpubSelectionItem> marks = manager.getAllHighLight(BOOK_ID, "ch1");
        assertEquals(2, marks.size());
        EpubSelectionItem highlight = find(marks, highlightClass);
        // The highlight is stored with type 1 and the note with type 2, and the removal check
        // below relies on those values.
        assertEquals(1, highlight.getSelectionType().intValue());
        assertEquals("apple", highlight.getSelectionDisplayText());
        EpubSelectionItem note = find(marks, noteClass);
        assertEquals(2, note.getSelectionType().intValue());
        assertEquals("fruit", note.getSelectionNotes());

        // a laid-out page gets its marks applied again
        pageFinished(reader);
        // The reapply may come after the first idle, so the test polls for it. String.valueOf
        // keeps a null script from throwing.
        assertTrue(await(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript())
                .contains("Hilite.apply")));

        // the notebook lists them
        Intent notebook = new Intent(app, NotebookActivity.class).putExtra("bookid", BOOK_ID);
        // Opened directly with the book id, the same extra the reader's contents item supplies.
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, notebook).setup().get();
        // Showing page 2 builds the pages around it, which is where the highlights and notes
        // fragments are found.
        showPage(book, 2);
        ListView highlights = (ListView) fragment(book, HighlightsFragment.class).getView().findViewById(R.id.hlist);
        // Each list fills later and holds one row, because the highlight and the note are listed
        // apart.
        assertTrue(await(() -> highlights.getAdapter().getCount() == 1));
        ListView notes = (ListView) fragment(book, NotesFragment.class).getView().findViewById(R.id.notes_list);
        assertTrue(await(() -> notes.getAdapter().getCount() == 1));

        // a tap on the highlight opens its popup; its remove button deletes it
        reader.mHighlightUIHelper.showHighlightPopView(highlightClass);
        // The popup opened by the tap is the latest one the application has shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The no-colour button removes the highlight.
        popup.getContentView().findViewById(R.id.hilight_nocolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the note remains, still with type 2, so removal went by the tapped class alone.
        assertEquals(1, manager.getAllHighLight(BOOK_ID, "ch1").size());
        assertEquals(2, find(manager.getAllHighLight(BOOK_ID, "ch1"), noteClass).getSelectionType().intValue());
    }

    @Test
    public void noteEditorOpensAgainAfterATouchOutsideClosedIt() throws Exception {
        EPUBReader reader = openBook();
        // the selection menu's note item opens the note editor; a touch outside closes it
        reader.mWebViewFragment.myactioncallback.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.action2));
        // The note editor is the latest popup the application has shown.
        PopupWindow editor = shadowOf(app).getLatestPopupWindow();
        assertTrue(editor.isShowing());
        // A tap outside reaches the popup as an ACTION_OUTSIDE touch on its root view, and the
        // editor must then close.
        editor.getContentView().getRootView().dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(editor.isShowing());

        // The same menu item must show the editor again, with its note field, after the outside
        // touch closed it.
        reader.mWebViewFragment.myactioncallback.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.action2));
        PopupWindow again = shadowOf(app).getLatestPopupWindow();
        assertTrue(again.isShowing());
        assertNotNull(again.getContentView().findViewById(R.id.note_txt));
    }

    /**
     * Matches a mark by its page tag, the class set when the mark was made. If none matches, the
     * test fails with the list's size.
     */
    private static EpubSelectionItem find(List<EpubSelectionItem> items, String pageTag) {
        for (EpubSelectionItem item : items) {
            if (pageTag.equals(item.getPageTag())) {
                return item;
            }
        }
        throw new AssertionError("no mark " + pageTag + " in " + items.size());
    }

    /** Swipes the notebook to the page, so that it and its neighbours are built. */
    private static void showPage(NotebookActivity notebook, int page) {
        ((ViewPager) notebook.findViewById(R.id.notebook_pager)).setCurrentItem(page, false);
        // Runs the fragment work the pager posted, so that the fragments exist when they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(NotebookActivity notebook, Class<T> type) {
        // Returns the first fragment of the given type, which the pager must already have built.
        for (Fragment f : notebook.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void bookmarkIsAddedListedAndTocNavigates() throws Exception {
        EPUBReader reader = openBook();
        // The chapter is reported as laid out before the bookmark is toggled.
        pageFinished(reader);
        // The bookmark is stored under chapter ch1, with display text that starts with Page.
        reader.toggleBookmark();
        List<EpubSelectionItem> bookmarks = EPUBManager.getInstance().getAllEpubBookmarks(BOOK_ID);
        assertEquals(1, bookmarks.size());
        assertEquals("ch1", bookmarks.get(0).getOpfId());
        assertTrue(bookmarks.get(0).getSelectionDisplayText().startsWith("Page "));

        // the reader's contents item opens the notebook; its contents page lists the chapters
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_toc);
        // The start made by the contents menu item is captured from the reader's shadow, and the
        // test builds the notebook by hand.
        Intent notebook = shadowOf(reader).getNextStartedActivity();
        assertEquals(NotebookActivity.class.getName(), notebook.getComponent().getClassName());
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, notebook).setup().get();
        // Showing page 3 builds the bookmarks fragment, whose list fills later.
        showPage(book, 3);
        ListView bookmarkList = (ListView) fragment(book, BookmarksFragment.class).getView().findViewById(R.id.btitle);
        assertTrue(await(() -> bookmarkList.getAdapter().getCount() == 1));

        // Page 0 holds the contents, with one row for each navPoint.
        showPage(book, 0);
        ListView toc = (ListView) fragment(book, TOCFragment.class).getView().findViewById(R.id.toc_list);
        assertEquals(3, toc.getAdapter().getCount());
        // Row 2 is the third navPoint, xhtml/ch3.xhtml. Choosing it must close the notebook and
        // move the reader to that chapter.
        toc.performItemClick(toc, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(book.isFinishing());
        assertTrue(shownPage(reader).contains("Chapter Three"));
        assertEquals("ch3", EPUBManager.getInstance().getOpfId());
        // The go-to dialog's seek bar follows the chapter index, which is 2 for the third chapter.
        reader.showDialog(EPUBReader.GOTO_DIALOG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GoToDialog) reader.gotoDialog).seekBar.getProgress());
    }

    @Test
    public void searchFindsWordInAnotherChapter() throws Exception {
        EPUBReader reader = openBook();
        // The dialog is built on the reader directly instead of being opened from a menu.
        SearchDialog search = new SearchDialog(reader);
        search.show();
        search.searchEdit.setText("zebra");
        search.searchButton.performClick();
        // the hidden page view of the search: each chapter is loaded, the search script counts
        // the word in it and reports through the AndroidFunction bridge
        ShadowWebView hidden = shadowOf(search.mWebView);
        // Holds the last load already answered, so that each chapter load is answered only once.
        ShadowWebView.LoadDataWithBaseURL[] last = new ShadowWebView.LoadDataWithBaseURL[1];
        assertTrue(await(() -> {
            ShadowWebView.LoadDataWithBaseURL loaded = hidden.getLastLoadDataWithBaseURL();
            // A new load means the search has moved on to a chapter. The test reports it finished
            // and hands back the count the search script would give.
            if (loaded != null && loaded != last[0]) {
                last[0] = loaded;
                search.mWebView.getWebViewClient().onPageFinished(search.mWebView, loaded.baseUrl);
                // A limit of -1 keeps trailing empty parts, so the count equals the matches. For
                // example, the ch2 page splits into two parts at zebra, giving 1, while the other
                // chapters give 0.
                int count = loaded.data.split("zebra", -1).length - 1;
                search.javaScript.searchCount(String.valueOf(count));
            }
            // Done when the button is enabled again and exactly one result, for chapter two, is
            // listed.
            return search.searchButton.isEnabled() && search.searchList.getAdapter() != null
                    && search.searchList.getAdapter().getCount() == 1;
        }));
        // Choosing the only result loads its chapter and sets isSearch.
        search.onItemClick(search.searchList, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(reader).contains("The zebra runs."));
        assertTrue(reader.mWebViewFragment.mWebview.isSearch);
        reader.showDialog(EPUBReader.GOTO_DIALOG);
        shadowOf(Looper.getMainLooper()).idle();
        // The go-to seek bar moves to index 1 for chapter two.
        assertEquals(1, ((GoToDialog) reader.gotoDialog).seekBar.getProgress());
        // Turning on from a search result continues in spine order to chapter three.
        reader.mWebViewFragment.nextPage();
        assertTrue(shownPage(reader).contains("Chapter Three"));
    }

    @Test
    public void linkToAnotherChapterOpensItAtTheAnchor() throws Exception {
        EPUBReader reader = openBook();
        CustomWebView view = reader.mWebViewFragment.mWebview;
        // a tapped link, resolved by the WebView against the chapter it shows
        String link = URI.create(web(reader).getLastLoadDataWithBaseURL().baseUrl).resolve("ch2.xhtml#part").toString();
        // The client loads the chapter itself, through the reader, from the link it is handed.
        view.webViewClient.shouldOverrideUrlLoading(view, link);
        assertTrue(shownPage(reader).contains("Chapter Two"));
        pageFinished(reader);
        // Once the page finishes, the reader scrolls to the fragment through gotoAnchor.
        assertTrue(await(() -> "gotoAnchor('#part')".equals(web(reader).getLastEvaluatedJavascript())));
    }

    @Test
    public void noteReferenceGoesToItsNote() throws Exception {
        EPUBReader reader = openBook();
        CustomWebView view = reader.mWebViewFragment.mWebview;
        // Kept to prove that a new load happens even when the note is in the same chapter.
        ShadowWebView.LoadDataWithBaseURL opened = web(reader).getLastLoadDataWithBaseURL();
        // popupNotes() hands over a tapped noteref's href, id and text
        view.getJavaScriptInterface().showPopup_epub3("#fn1", "ref1", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // An href that is only a fragment reloads the current chapter, and the anchor is applied
        // once the page finishes.
        assertNotSame(opened, web(reader).getLastLoadDataWithBaseURL());
        assertTrue(shownPage(reader).contains("Chapter One"));
        pageFinished(reader);
        assertTrue(await(() -> "gotoAnchor('#fn1')".equals(web(reader).getLastEvaluatedJavascript())));

        // An href that names another file loads that chapter and keeps the fragment as the pending
        // anchor.
        view.getJavaScriptInterface().showPopup_epub3("ch2.xhtml#fn1", "ref2", "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(reader).contains("Chapter Two"));
        assertTrue(view.isanchorLink);
        assertEquals("#fn1", view.anchortag);
    }

    @Test
    public void goToPageMovesToTheChosenChapter() throws Exception {
        EPUBReader reader = openBook();
        reader.showDialog(EPUBReader.GOTO_DIALOG);
        GoToDialog goTo = (GoToDialog) reader.gotoDialog;
        assertTrue(goTo.isShowing());
        // With three chapters, the maximum is 2, the last chapter index.
        assertEquals(2, goTo.seekBar.getMax());
        // setProgressAndThumb moves the bar without a touch, so onStopTrackingTouch is called the
        // way the end of a drag would call it.
        goTo.seekBar.setProgressAndThumb(2);
        goTo.onStopTrackingTouch(goTo.seekBar);
        assertTrue(shownPage(reader).contains("Chapter Three"));
        assertEquals(2, reader.getChapterIndex());
    }

    @Test
    public void settingsChangeFontSizeAndTheme() throws Exception {
        EPUBReader reader = openBook();
        // The stored size for this book, read before any change.
        int before = reader.googleVersionPreferences.getEpubFontSizeSetting(BOOK_ID);
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_settings);
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        View panel = settings.getContentView();
        // One press of plus raises the size by 2, both in storage and in the WebView settings.
        panel.findViewById(R.id.font_button_plus).performClick();
        assertEquals(before + 2, reader.googleVersionPreferences.getEpubFontSizeSetting(BOOK_ID));
        assertEquals(before + 2, reader.mWebViewFragment.webSettings.getDefaultFontSize());

        // A theme button loads display() as a javascript: URL, and the theme is stored only once
        // the page calls back.
        panel.findViewById(R.id.theme_sepia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:display('1')", web(reader).getLastLoadedUrl());
        // display() in hilite.js hands the theme to the reader
        reader.mWebViewFragment.mWebview.getJavaScriptInterface().updateUIForthemeChange("1");
        shadowOf(Looper.getMainLooper()).idle();
        // Theme 1 from the callback is stored in EpubBookSettings under reader_theme.
        assertEquals(1, reader.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE)
                .getInt("reader_theme", 0));
    }

    @Test
    public void lastReadPositionComesBackOnReopen() throws Exception {
        EPUBReader reader = openBook();
        // Moving on to chapter two and then destroying the reader saves the last read place as
        // ch2.
        reader.mWebViewFragment.nextPage();
        readerController.pause().stop().destroy();
        EpubSelectionItem lastRead = EPUBManager.getInstance().getLastSyncPage(BOOK_ID);
        assertNotNull(lastRead);
        assertEquals("ch2", lastRead.getOpfId());

        // openBook replaces readerController again. The reader must open on the saved chapter with
        // isbookmark set.
        EPUBReader reopened = openBook();
        assertTrue(shownPage(reopened).contains("Chapter Two"));
        assertTrue(reopened.mWebViewFragment.mWebview.isbookmark);
    }

    @Test
    public void lastReadPromptOutlivesTheReaderBeingRecreated() throws Exception {
        EPUBReader reader = openBook();
        reader.mWebViewFragment.nextPage();
        readerController.pause().stop().destroy();
        // this device has lost its own place, so the synced one (chapter two) is offered
        app.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE).edit().remove(BOOK_ID).commit();
        // With the local place gone, the reader opens at chapter one and adds the last_read prompt
        // fragment.
        reader = openBook();
        assertTrue(shownPage(reader).contains("Chapter One"));
        assertNotNull(reader.getFragmentManager().findFragmentByTag("last_read"));

        // a configuration change (theme, language) re-creates the reader with the prompt showing
        readerController.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate gives a new activity instance, so the reader is fetched again from the
        // controller.
        reader = readerController.get();
        // The prompt is found by tag in the new instance's fragment manager. It must still be
        // showing while the page stays at chapter one.
        LastReadPageNavigateDialog prompt = (LastReadPageNavigateDialog) reader.getFragmentManager()
                .findFragmentByTag("last_read");
        assertTrue(prompt.getDialog().isShowing());
        assertTrue(shownPage(reader).contains("Chapter One"));
    }

    @Test
    public void readAloudSpeaksThePageParagraphByParagraph() throws Exception {
        EPUBReader reader = openBook();
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_readaloud);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.ttsHandler.ttsModeEnabled());
        assertEquals("TTS.start()", web(reader).getLastEvaluatedJavascript());
        // The shadow keeps the last TextToSpeech instance created. onInit with SUCCESS is fired by
        // hand before any text is spoken.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // tts.js hands over the first paragraph on screen
        reader.mWebViewFragment.mWebview.getJavaScriptInterface().speechText("An apple a day.");
        assertEquals("An apple a day.", shadowOf(speech).getLastSpokenText());
        // and says when the chapter has no more to read
        reader.mWebViewFragment.mWebview.getJavaScriptInterface().stopTtsOnpageEnd();
        // The end-of-page callback turns read-aloud mode off.
        assertFalse(reader.ttsHandler.ttsModeEnabled());
    }
}
