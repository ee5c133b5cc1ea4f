package com.zendanor.client.imageshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.ImageShelf;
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
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The image shelf of a book being read: the reader's image-shelf item opens the browser, which
 * lists the chapters that have media from the book's config rows and the chosen chapter's items.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShelfTest {

    private static final String BOOK_ID = "9780004";

    private static ContentProviderOperation row(String chapter, String id, String path) {
        return ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI).withValue("book_id", BOOK_ID)
                .withValue("chap_id", chapter).withValue("image_id", id).withValue("title", "Figure " + id)
                .withValue("image_uri", path).withValue("desecription", "About " + id)
                .withValue("thump_image_upath", path).withValue("media_type", 1).build();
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
        item.setName("Figures");
        item.setBookTitle("Figures");
        item.setFormat(ShelfItem.TYPE_EPUB);
        File epub = new File(app.getCacheDir(), BOOK_ID + ".epub");
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                        + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                        + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<dc:title>Figures</dc:title><dc:identifier id=\"id\">" + BOOK_ID + "</dc:identifier>"
                        + "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine></package>"},
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                        + "<head/><docTitle><text>Figures</text></docTitle><navMap><navPoint id=\"np1\" playOrder=\"1\">"
                        + "<navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>"},
                {"OEBPS/ch1.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>One</title></head><body><p>Figures.</p></body></html>"}};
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
    public void listsAChaptersMediaAndOpensOneFullScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EPUBReader reader = openBook(app);
        // the rows the book config leaves for the book
        ArrayList<ContentProviderOperation> rows = new ArrayList<>();
        rows.add(row("Chapter 1", "i1", "OEBPS/images/f1.png"));
        rows.add(row("Chapter 1", "i2", "OEBPS/images/f2.png"));
        rows.add(row("Chapter 2", "i3", "OEBPS/images/f3.png"));
        BookstoreClient.getInstance(app).addImageShelf(rows);

        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_imageshelf);
        Intent shelf = shadowOf(reader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, shelf).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView chapters = browser.findViewById(R.id.listofURLs);
        assertEquals(2, chapters.getAdapter().getCount());
        GridView grid = browser.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        chapters.performItemClick(chapters, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent full = shadowOf(browser).getNextStartedActivity();
        assertEquals("Figure i3", full.getStringExtra("ImageTitle"));
        String bookDir = EPUBManager.getInstance().getCacheDirectory() + File.separator;
        assertEquals(bookDir + "OEBPS/images/f3.png", full.getStringExtra("ImagePath"));
        assertEquals(bookDir, full.getStringExtra("ImageBasePath"));
    }
}
