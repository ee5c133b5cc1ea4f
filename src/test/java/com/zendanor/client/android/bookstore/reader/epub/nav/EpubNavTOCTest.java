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

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.security.SecurityProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.openrnd.multilevellistview.MultiLevelListView;

/**
 * A book whose contents are only an EPUB3 navigation document: the notebook's contents page shows
 * them as a tree, and a chapter tapped there opens in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubNavTOCTest {

    private static final String BOOK_ID = "9780006";

    private static String page(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + text + "</title></head><body><p>" + text + "</p></body></html>";
    }

    private static EPUBReader openBook(Application app) throws Exception {
        for (Class<?> c : new Class<?>[] {BookstoreClient.class, StorageFactory.class, EPUBManager.class,
                com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences.class,
                com.zendanor.android.commons.AWSEvents.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType().isAssignableFrom(c)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        SecurityProvider.getSecurityModule(app, 0).createMasterKey();
        ShelfItem item = new ShelfItem();
        item.setId(BOOK_ID);
        item.setName("Parts");
        item.setBookTitle("Parts");
        item.setFormat(ShelfItem.TYPE_EPUB);
        File epub = new File(app.getCacheDir(), BOOK_ID + ".epub");
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                        + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                        + "version=\"3.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<dc:title>Parts</dc:title><dc:identifier id=\"id\">" + BOOK_ID + "</dc:identifier></metadata><manifest>"
                        + "<item id=\"toc\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"ch3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "</manifest><spine><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/><itemref idref=\"ch3\"/></spine></package>"},
                {"OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                        + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head><body>"
                        + "<nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">Part One</a><ol>"
                        + "<li><a href=\"ch2.xhtml\">Chapter Two</a></li><li><a href=\"ch3.xhtml\">Chapter Three</a></li>"
                        + "</ol></li></ol></nav></body></html>"},
                {"OEBPS/ch1.xhtml", page("Part one begins.")},
                {"OEBPS/ch2.xhtml", page("Chapter two goes on.")},
                {"OEBPS/ch3.xhtml", page("Chapter three ends.")}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        item.setDownloadedFileLocation(epub.getAbsolutePath());
        BookstoreClient.getInstance(app).addBookshelfBook(item);
        new ExtractEpub(Utility.getExtractedBookPath(item, app), epub.getAbsolutePath(), app, item).read(epub.getAbsolutePath());

        Intent open = new Intent(app, ReaderActivity.class);
        open.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item);
        open.putExtra("app.bookid", BOOK_ID);
        open.putExtra("BK_string", item.getEncKey());
        Robolectric.buildActivity(ReaderActivity.class, open).setup();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the reader is started", started);
        return Robolectric.buildActivity(EPUBReader.class, started).setup().get();
    }

    @Test
    public void contentsTreeShowsChaptersUnderTheirPartAndNavigates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EPUBReader reader = openBook(app);
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_toc);
        Intent notebook = shadowOf(reader).getNextStartedActivity();
        NotebookActivity book = Robolectric.buildActivity(NotebookActivity.class, notebook).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EpubNavTOCFragment toc = null;
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof EpubNavTOCFragment) {
                toc = (EpubNavTOCFragment) f;
            }
        }
        assertNotNull("the contents page is the navigation tree", toc);
        MultiLevelListView tree = toc.getView().findViewById(R.id.listView);
        ListAdapter rows = tree.getAdapter();
        // the part is open: it is followed by its two chapters
        assertEquals(3, rows.getCount());
        assertEquals("Part One", ((BaseItem) rows.getItem(0)).getName());
        assertEquals("Chapter Three", ((BaseItem) rows.getItem(2)).getName());

        tree.performItemClick(rows.getView(2, null, tree), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(book.isFinishing());
        assertTrue(shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data
                .contains("Chapter three ends."));
    }
}
