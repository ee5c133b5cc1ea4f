/*
 * Builds EPUB packages carrying a second NCX with media type application/x-ipcncx+xml, opens them
 * through BookOpening, and checks the reader's enhanced index, search, media viewer and quiz tab.
 * navPoint and entries assemble the package text, and openBook clears the two cached singletons
 * before each start so no index from an earlier book is reused. Loading runs partly off the main
 * thread, so await alternates advancing the main looper with short real sleeps until a condition
 * holds. The last two tests feed unusual index shapes and only check that units still get listed.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookOpening;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.commons.view.web.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * An enhanced book (one with an advance NCX) opened as the bookshelf opens it: the reader shows
 * its index of units and chapters beside the media of the chosen unit.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedBookTest {

    /**
     * Also passed as dc:identifier; the other tests use their own ids so each book is extracted
     * separately.
     */
    private static final String BOOK_ID = "9780005";

    /**
     * Every point carries playOrder "1"; the inner text is placed after the content element,
     * letting units nest mediaPoints and chapter navPoints.
     */
    private static String navPoint(String id, String label, String src, String inner) {
        return "<navPoint id=\"" + id + "\" playOrder=\"1\"><navLabel><text>" + label + "</text></navLabel><content src=\""
                + src + "\"/>" + inner + "</navPoint>";
    }

    private static String[][] entries() {
        // Unit One holds an IMG media point, a GEN quiz point and two chapters; Unit Two holds one
        // chapter.
        String advance = "<?xml version=\"1.0\"?><ncx><head/><navMap>"
                + navPoint("u1", "Unit One", "ch1.xhtml",
                        "<mediaPoint id=\"m1\" type=\"IMG\" href=\"ch1.xhtml#f1\" title=\"Cell\">"
                                + "<mediaPath src=\"images/f1.png\" thumbSrc=\"images/f1.png\"/><desc>A cell</desc></mediaPoint>"
                                + "<mediaPoint id=\"q1\" type=\"GEN\" href=\"quiz1.xhtml\" title=\"Quiz\">"
                                + "<mediaPath src=\"quiz1.xhtml\" thumbSrc=\"images/f1.png\"/></mediaPoint>"
                                + navPoint("c1", "Cells", "ch1.xhtml#cells", "")
                                + navPoint("c2", "Organs", "ch2.xhtml", ""))
                + navPoint("u2", "Unit Two", "ch3.xhtml", navPoint("c3", "Plants", "ch3.xhtml", ""))
                + "</navMap></ncx>";
        return entries(BOOK_ID, advance);
    }

    private static String[][] entries(String bookId, String advance) {
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                BookOpening.container(),
                BookOpening.opf("2.0", "<dc:title>Biology</dc:title><dc:identifier id=\"id\">" + bookId + "</dc:identifier>",
                        "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"adv\" href=\"advance.ncx\" media-type=\"application/x-ipcncx+xml\"/>"
                        + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"ch3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"quiz1\" href=\"quiz1.xhtml\" media-type=\"application/xhtml+xml\"/>",
                        "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/><itemref idref=\"ch3\"/></spine>"),
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                        + "<head/><docTitle><text>Biology</text></docTitle><navMap><navPoint id=\"np1\" playOrder=\"1\">"
                        + "<navLabel><text>Unit One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>"},
                {"OEBPS/advance.ncx", advance},
                {"OEBPS/ch1.xhtml", BookOpening.page("Cells are small.")},
                {"OEBPS/ch2.xhtml", BookOpening.page("Organs are made of cells.")},
                {"OEBPS/ch3.xhtml", BookOpening.page("Plants grow.")},
                {"OEBPS/quiz1.xhtml", BookOpening.page("Which is smaller, a cell or an organ?")}};
        return entries;
    }

    /**
     * Each try advances the main looper by 100 ms and then sleeps 20 ms of real time for
     * background threads. After 100 tries the method returns false, so a wait lasts at most about
     * 2 s of real time.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static EPUBReader openBook(Application app) throws Exception {
        return openBook(app, BOOK_ID, entries());
    }

    private static EPUBReader openBook(Application app, String bookId, String[][] entries) throws Exception {
        // Both classes are held as cached singletons, and without this clear a later test would
        // see the index built for an earlier book.
        Singletons.clear(EnhancedReaderFragment.class, EnhancedBookIndexList.class);
        Intent started = BookOpening.open(app, bookId, "Biology", entries);
        return Robolectric.buildActivity(EPUBReader.class, started).setup().get();
    }

    private static ExpandableListView unitsShown(EPUBReader reader) throws InterruptedException {
        // Waits first, because the enhanced fragment replaces the plain page only after the
        // advance NCX has been parsed.
        assertTrue("the enhanced index is shown", await(() -> shown(reader) instanceof EnhancedReaderFragment));
        shadowOf(Looper.getMainLooper()).idle();
        View index = ((EnhancedReaderFragment) shown(reader)).mEnhancedBookContentList.getView();
        return index.findViewById(R.id.enhancedbook_list);
    }

    private static Fragment shown(EPUBReader reader) {
        // Whatever fragment currently fills the page container, plain or enhanced.
        return reader.getSupportFragmentManager().findFragmentById(R.id.webview_layout);
    }

    @Test
    public void indexListsChaptersSearchFiltersAndMediaAndQuizOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EPUBReader reader = openBook(app);
        assertTrue("the enhanced index is shown", await(() -> shown(reader) instanceof EnhancedReaderFragment));
        EnhancedReaderFragment enhanced = (EnhancedReaderFragment) shown(reader);
        shadowOf(Looper.getMainLooper()).idle();

        View index = enhanced.mEnhancedBookContentList.getView();
        ExpandableListView units = index.findViewById(R.id.enhancedbook_list);
        // Two groups are the two units. Unit One has two children, c1 and c2; its media points are
        // not counted as chapters.
        assertEquals(2, units.getExpandableListAdapter().getGroupCount());
        assertEquals(2, units.getExpandableListAdapter().getChildrenCount(0));

        ((EditText) index.findViewById(R.id.et_search)).setText("org");
        ExpandableListView results = index.findViewById(R.id.lv_search_result);
        // Results are filled asynchronously, so the adapter may still be null at first.
        assertTrue(await(() -> results.getExpandableListAdapter() != null
                && results.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));

        // the first unit's picture opens in the media viewer
        enhanced.getView().findViewById(R.id.img_selected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(reader) instanceof ContentViewerFragment);
        // Closing the viewer brings back the enhanced fragment, whose quiz grid is read next.
        reader.removeContentViewerFragment();
        shadowOf(Looper.getMainLooper()).idle();

        // its quiz opens the quiz page
        GridView quizzes = shown(reader).getView().findViewById(R.id.gv_quiz);
        // One cell, from Unit One's single GEN media point.
        assertEquals(1, quizzes.getAdapter().getCount());
        quizzes.performItemClick(quizzes, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(reader) instanceof EnhancedQuizTab);
        CustomWebView quiz = shown(reader).getView().findViewById(R.id.wv_quiz);
        assertNotNull(shadowOf(quiz).getLastLoadDataWithBaseURL());
        // The quiz page is loaded as data that holds the page text, not by its URL.
        assertTrue(shadowOf(quiz).getLastLoadDataWithBaseURL().data.contains("Which is smaller"));
    }

    @Test
    public void unitsAfterAMediaItemWithoutPathAreStillListed() throws Exception {
        // The TAB media point has an empty mediaPath and comes before Unit One's chapter; Unit Two
        // after it must still give a second group.
        String advance = "<?xml version=\"1.0\"?><ncx><head/><navMap>"
                + navPoint("u1", "Unit One", "ch1.xhtml",
                        "<mediaPoint id=\"t1\" type=\"TAB\" href=\"ch1.xhtml#t1\" title=\"Sizes\"><mediaPath/></mediaPoint>"
                                + navPoint("c1", "Cells", "ch1.xhtml#cells", ""))
                + navPoint("u2", "Unit Two", "ch3.xhtml", navPoint("c3", "Plants", "ch3.xhtml", ""))
                + "</navMap></ncx>";
        ExpandableListView units = unitsShown(openBook(RuntimeEnvironment.getApplication(), "9780006", entries("9780006", advance)));
        assertEquals(2, units.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void unitsWithShortTitlesAreListed() throws Exception {
        String advance = "<?xml version=\"1.0\"?><ncx><head/><navMap>"
                + navPoint("u1", "A", "ch1.xhtml", navPoint("c1", "Cells", "ch1.xhtml#cells", ""))
                + navPoint("u2", "Preface - ", "ch3.xhtml", navPoint("c3", "Plants", "ch3.xhtml", ""))
                + "</navMap></ncx>";
        ExpandableListView units = unitsShown(openBook(RuntimeEnvironment.getApplication(), "9780007", entries("9780007", advance)));
        // getChildCount counts row views laid out in the list, not adapter groups, so at least the
        // two unit rows must have been drawn.
        assertTrue(units.getChildCount() >= 2);
    }
}
