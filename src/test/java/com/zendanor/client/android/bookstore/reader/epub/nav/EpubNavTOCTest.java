/*
 * Opens a three-chapter EPUB3 book in EPUBReader, follows the reader's contents menu item into
 * NotebookActivity, and checks the navigation tree and where a tapped row leads. The reader must
 * be set up before its menu click produces the notebook intent. The notebook is then built by hand
 * from that intent. The main looper is idled twice: once so the fragments exist before they are
 * searched, and once so the row click's work has run before the results are checked.
 */
package com.zendanor.client.android.bookstore.reader.epub.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookOpening;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import pl.openrnd.multilevellistview.MultiLevelListView;

/**
 * A book whose contents are only an EPUB3 navigation document: the notebook's contents page shows
 * them as a tree, and a chapter tapped there opens in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubNavTOCTest {

    /**
     * Passed to BookOpening.open and written into dc:identifier, so the opened book and its
     * package metadata carry the same id.
     */
    private static final String BOOK_ID = "9780006";

    private static EPUBReader openBook(Application app) throws Exception {
        // Each inner array pairs an archive path with its content. The manifest item with
        // properties="nav" makes nav.xhtml the navigation document. Its inner ol nests Chapter Two
        // and Chapter Three under Part One, while the spine lists all three chapters flat.
        Intent started = BookOpening.open(app, BOOK_ID, "Parts", new String[][] {
                {"mimetype", "application/epub+zip"},
                BookOpening.container(),
                BookOpening.opf("3.0", "<dc:title>Parts</dc:title><dc:identifier id=\"id\">" + BOOK_ID + "</dc:identifier>",
                        "<item id=\"toc\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                                + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                                + "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                                + "<item id=\"ch3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/>",
                        "<spine><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/><itemref idref=\"ch3\"/></spine>"),
                {"OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                        + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head><body>"
                        + "<nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">Part One</a><ol>"
                        + "<li><a href=\"ch2.xhtml\">Chapter Two</a></li><li><a href=\"ch3.xhtml\">Chapter Three</a></li>"
                        + "</ol></li></ol></nav></body></html>"},
                {"OEBPS/ch1.xhtml", BookOpening.page("Part one begins.")},
                {"OEBPS/ch2.xhtml", BookOpening.page("Chapter two goes on.")},
                {"OEBPS/ch3.xhtml", BookOpening.page("Chapter three ends.")}});
        // setup() runs the reader through create, start and resume, so its options menu can be
        // clicked.
        return Robolectric.buildActivity(EPUBReader.class, started).setup().get();
    }

    @Test
    public void contentsTreeShowsChaptersUnderTheirPartAndNavigates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EPUBReader reader = openBook(app);
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_toc);
        // Robolectric records started activities rather than launching them, so the notebook's
        // intent is taken from the reader's shadow.
        Intent notebook = shadowOf(reader).getNextStartedActivity();
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, notebook).setup().get();
        // Lets posted fragment transactions run; without this the fragment list may not yet hold
        // the contents fragment.
        shadowOf(Looper.getMainLooper()).idle();
        EpubNavTOCFragment toc = null;
        // Keeps the last matching fragment; if none matches, toc stays null and the assertion
        // below fails with its message.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof EpubNavTOCFragment) {
                toc = (EpubNavTOCFragment) f;
            }
        }
        assertNotNull("the contents page is the navigation tree", toc);
        MultiLevelListView tree = toc.getView().findViewById(R.id.listView);
        // The adapter holds the flattened visible rows, so an expanded child counts as its own
        // row.
        ListAdapter rows = tree.getAdapter();
        // the part is open: it is followed by its two chapters
        assertEquals(3, rows.getCount());
        assertEquals("Part One", ((BaseItem) rows.getItem(0)).getName());
        // Traced: row 0 is Part One, row 1 is Chapter Two, row 2 is Chapter Three.
        assertEquals("Chapter Three", ((BaseItem) rows.getItem(2)).getName());

        // Passes the row's own view, position 2 and id 2, as a real tap on the third row would.
        tree.performItemClick(rows.getView(2, null, tree), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The notebook closing itself and the reader's web view last loading chapter three's text
        // together show the tap navigated the reader.
        assertTrue(book.isFinishing());
        assertTrue(shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data
                .contains("Chapter three ends."));
    }
}
