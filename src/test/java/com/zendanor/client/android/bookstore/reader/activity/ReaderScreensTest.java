/*
 * Opens a two-chapter picture book through BookOpening, starts the reader on it, and then drives
 * the reader's secondary screens. Image taps go through the page's JavaScript bridge, and the
 * table, quiz and web screens are started with their own path extras. Marks are made in the reader
 * and read back through the notebook list screens, which receive the reader as a shared static
 * listener. Each test gets a fresh reader from setUp, and helpers reach the reader's web view and
 * bridge through its fragment fields.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The reader's other screens: the image viewers that a tap on a picture opens through the page
 * bridge, the table, quiz and web pages, and the older notebook screens, each over a book opened
 * as the bookshelf opens it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ReaderScreensTest {

    /**
     * Used both as the package's dc:identifier and as the "bookid" extra, so the notebook screens
     * find the marks stored for this book.
     */
    private static final String BOOK_ID = "9780006";
    private Application app;
    private EPUBReader reader;
    private String bookDir;

    @Before
    public void setUp() throws Exception {
        // Entries are {path, content} pairs; table1.xhtml is the second spine item, so moving one
        // page past chapter one gives chapter index 1. The picture entry holds placeholder text
        // until a test writes real image bytes over it.
        app = RuntimeEnvironment.getApplication();
        Intent started = BookOpening.open(app, BOOK_ID, "Pictures", new String[][] {
                {"mimetype", "application/epub+zip"},
                BookOpening.container(),
                BookOpening.opf("2.0", "<dc:title>Pictures</dc:title><dc:identifier id=\"id\">" + BOOK_ID + "</dc:identifier>",
                        "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                                + "<item id=\"ch1\" href=\"xhtml/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                                + "<item id=\"ch2\" href=\"xhtml/table1.xhtml\" media-type=\"application/xhtml+xml\"/>",
                        "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine>"),
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                        + "<head/><docTitle><text>Pictures</text></docTitle><navMap><navPoint id=\"np1\" playOrder=\"1\">"
                        + "<navLabel><text>One</text></navLabel><content src=\"xhtml/ch1.xhtml\"/></navPoint></navMap></ncx>"},
                {"OEBPS/xhtml/ch1.xhtml", BookOpening.page("A figure.")},
                {"OEBPS/xhtml/table1.xhtml", BookOpening.page("Rows and columns.")},
                {"OEBPS/images/fig.png", "picture"}});
        // setup() runs the activity through create, start and resume; the idle that follows lets
        // work posted during start-up, such as loading the first chapter, finish before any test
        // reads the page.
        reader = Robolectric.buildActivity(EPUBReader.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cache directory the book was unpacked into, ending in a separator so that entry paths
        // such as "OEBPS/images/fig.png" can be appended directly.
        bookDir = EPUBManager.getInstance().getCacheDirectory() + File.separator;
    }

    private JavaScriptInterface bridge() {
        return reader.mWebViewFragment.mWebview.getJavaScriptInterface();
    }

    /**
     * The bridge takes ranges as Base64 of their UTF-8 bytes; NO_WRAP keeps the encoded text on
     * one line with no trailing newline.
     */
    private static String range(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void imageTapsOpenTheViewers() throws Exception {
        // Canonical form is needed because the viewer extra is compared against a resolved path:
        // "../images/fig.png", taken from OEBPS/xhtml, resolves to OEBPS/images/fig.png.
        String image = new File(bookDir + "OEBPS/images/fig.png").getCanonicalPath();
        // a one-pixel red picture in place of the text entry
        java.nio.file.Files.write(new File(image).toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4o6QEAALOARFa6phZAAAAAElFTkSuQmCC", Base64.DEFAULT));
        // the plain tap script hands over the image's source
        bridge().showImages("../images/fig.png");
        // The one-argument call starts EpubReaderImage straight away, so the intent is popped here
        // without idling.
        Intent plain = shadowOf(reader).getNextStartedActivity();
        assertEquals(EpubReaderImage.class.getName(), plain.getComponent().getClassName());
        assertEquals(image, plain.getStringExtra("ImagePath"));
        // A non-null drawable shows the viewer decoded the bytes written above from the ImagePath
        // file.
        EpubReaderImage viewer = Robolectric.buildActivity(EpubReaderImage.class, plain).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.epub_image)).getDrawable());

        // a figure with a caption and a label
        bridge().showImages("../images/fig.png", "A <b>red</b> square", "Figure 1");
        // The three-argument call is followed by an idle before the started activity is read, so
        // the launch of the enhanced viewer is allowed to run from the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent figure = shadowOf(reader).getNextStartedActivity();
        assertEquals(EpubReaderImageEnhanced.class.getName(), figure.getComponent().getClassName());
        assertEquals(image, figure.getStringExtra("ImagePath"));
        EpubReaderImageEnhanced enhanced = Robolectric.buildActivity(EpubReaderImageEnhanced.class, figure).setup().get();
        // The caption's markup is rendered, so the label's plain text is "A red square" with no
        // tags.
        assertEquals("A red square", ((TextView) enhanced.findViewById(R.id.epubreader_imagewebview1)).getText().toString());
        assertEquals("Figure 1", ((TextView) enhanced.findViewById(R.id.epubreader_imagewebview)).getText().toString());
    }

    @Test
    public void tableQuizAndWebPagesOpenTheirFiles() {
        // the table page is kept encrypted and shown decrypted
        String table = "file://" + bookDir + "OEBPS/xhtml/table1.xhtml";
        Intent open = new Intent(app, EpubreaderTable.class).putExtra(EpubreaderTable.EPUB_TABLE_PATH, table)
                .putExtra(EpubreaderTable.EPUB_TABLE_CAPTION, "Table 1");
        EpubreaderTable tableScreen = Robolectric.buildActivity(EpubreaderTable.class, open).setup().get();
        WebView tableView = tableScreen.findViewById(R.id.epubreader_table);
        assertTrue(shadowOf(tableView).getLastLoadDataWithBaseURL().data.contains("Rows and columns."));
        assertEquals(table, shadowOf(tableView).getLastLoadDataWithBaseURL().baseUrl);

        // No quiz.html entry exists in the book; the quiz screen is only checked for loading this
        // URL as given, so the file need not exist.
        String quiz = "file://" + bookDir + "OEBPS/xhtml/quiz.html";
        EpubreaderQuiz quizScreen = Robolectric.buildActivity(EpubreaderQuiz.class,
                new Intent(app, EpubreaderQuiz.class).putExtra(EpubreaderQuiz.EPUB_QUIZ_PATH, quiz)).setup().get();
        assertEquals(quiz, shadowOf((WebView) quizScreen.findViewById(R.id.epubreader_quiz)).getLastLoadedUrl());

        // a web link opens as it is, a PDF through the document viewer
        EpubreaderWebview page = Robolectric.buildActivity(EpubreaderWebview.class, new Intent(app, EpubreaderWebview.class)
                .putExtra(EpubreaderWebview.EPUB_TABLE_PATH, "http://localhost/notes.html")).setup().get();
        assertEquals("http://localhost/notes.html", shadowOf((WebView) page.findViewById(R.id.epubreader_table)).getLastLoadedUrl());
        EpubreaderWebview pdf = Robolectric.buildActivity(EpubreaderWebview.class, new Intent(app, EpubreaderWebview.class)
                .putExtra(EpubreaderWebview.EPUB_TABLE_PATH, "http://localhost/a.pdf?x=1")).setup().get();
        // The query string does not stop ".pdf" being detected. The whole link is percent-encoded
        // as the url parameter: ":" becomes %3A, "/" becomes %2F, "?" becomes %3F and "=" becomes
        // %3D.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2Flocalhost%2Fa.pdf%3Fx%3D1",
                shadowOf((WebView) pdf.findViewById(R.id.epubreader_table)).getLastLoadedUrl());
    }

    @Test
    public void olderNotebookScreensListTheMarksAndGoBackToThem() {
        // a highlight, a note and a bookmark made in the first chapter
        reader.mWebViewFragment.mWebview.makeHilight();
        bridge().addHighLightToDatabase(range("0/1:0,0/1:1"), "A");
        reader.mWebViewFragment.mWebview.makeNote("first word");
        bridge().addNoteToDatabase(range("0/1:2,0/1:8"), "figure", reader.mWebViewFragment.mWebview.highlight_class);
        // The bookmark is toggled while still on chapter index 0, so it records ch1.
        reader.toggleBookmark();
        // Moving to chapter 1 lets the later tap on the note show a visible jump back to 0.
        reader.mWebViewFragment.nextPage();
        assertEquals(1, reader.getChapterIndex());

        // their lists share the footer of the reader's notebook, built when that opens
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_toc);
        // The notebook intent is popped from the reader's started activities and then built as its
        // own activity.
        Intent notebook = shadowOf(reader).getNextStartedActivity();
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, notebook).setup().get();
        // Pages 1 to 3 are selected without animation, idling after each one so every page creates
        // its content before the list screens are built.
        for (int page = 1; page <= 3; page++) {
            ((androidx.viewpager.widget.ViewPager) book.findViewById(R.id.notebook_pager)).setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the tab screen hands its listener and book to these three; Robolectric's tab host keeps
        // no tab views, so each tab's screen is started with the extra the tab gives it
        NotebookTabActivity.setEpubSelectionListener(reader);
        HighlightActivity highlights = Robolectric.buildActivity(HighlightActivity.class,
                new Intent(app, HighlightActivity.class).putExtra("bookid", BOOK_ID)).setup().get();
        // Exactly one highlight, one note and one bookmark were stored above, so each list holds
        // one row.
        assertEquals(1, highlights.mList.getAdapter().getCount());
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("bookid", BOOK_ID)).setup().get();
        ListView noteList = notes.findViewById(R.id.notes_list);
        assertEquals(1, noteList.getAdapter().getCount());
        BookmarkList bookmarks = Robolectric.buildActivity(BookmarkList.class,
                new Intent(app, BookmarkList.class).putExtra("bookid", BOOK_ID)).setup().get();
        assertEquals(1, bookmarks.mList.getAdapter().getCount());

        // a tap on the note takes the reader back to its chapter
        noteList.performItemClick(noteList, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Chapter index 0 together with the chapter-one text in the last loaded data shows that
        // the reader itself, through the shared listener, reloaded the marked chapter.
        assertEquals(0, reader.getChapterIndex());
        assertTrue(String.valueOf(shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data)
                .contains("A figure."));

        // the bookmark screen hands back the bookmark's chapter and place
        BookmarkActivity bookmarkScreen = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(app, BookmarkActivity.class).putExtra("bookid", BOOK_ID)).setup().get();
        // android.R.id.list is the list id of the bookmark screen's layout.
        ListView list = bookmarkScreen.findViewById(android.R.id.list);
        list.performItemClick(list, 0, 0);
        // The screen answers through its result intent rather than by starting the reader.
        Intent result = shadowOf(bookmarkScreen).getResultIntent();
        // "ch1" is the manifest id of the first chapter, where the bookmark was toggled.
        assertEquals("ch1", result.getStringExtra(com.zendanor.client.android.bookstore.reader.Constants.BUNDLE_CHAPTER_ID));
        assertNotNull(result.getStringExtra(com.zendanor.client.android.bookstore.reader.Constants.BUNDLE_CHAPTER_PERCENT));
    }
}
