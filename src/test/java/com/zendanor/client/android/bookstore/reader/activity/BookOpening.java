package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded book opened as the bookshelf opens it, for the reader tests: the EPUB is written
 * from its entries, put on the shelf, unpacked (pages encrypted) by the download's ExtractEpub and
 * handed to ReaderActivity, which starts the reader for it.
 */
public final class BookOpening {

    private BookOpening() {
    }

    /** Puts the book on a fresh shelf and returns the reader start that ReaderActivity makes. */
    public static Intent open(Application app, String bookId, String title, String[][] entries) throws Exception {
        return open(app, put(app, bookId, title, entries));
    }

    /** A fresh shelf holding the book, downloaded and unpacked with its pages encrypted. */
    public static ShelfItem put(Application app, String bookId, String title, String[][] entries) throws Exception {
        Singletons.clear(BookstoreClient.class, StorageFactory.class, EPUBManager.class,
                com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences.class,
                com.zendanor.android.commons.AWSEvents.class);
        EPUBReaderFragment.mFragment = null;
        SecurityProvider.getSecurityModule(app, 0).createMasterKey();
        ShelfItem item = new ShelfItem();
        item.setId(bookId);
        item.setName(title);
        item.setBookTitle(title);
        item.setFormat(ShelfItem.TYPE_EPUB);
        item.setBookType(11);
        File epub = new File(app.getCacheDir(), bookId + ".epub");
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
        return item;
    }

    /** Opens the book as the bookshelf does and returns the reader start that ReaderActivity makes. */
    public static Intent open(Application app, ShelfItem item) throws Exception {
        Intent open = new Intent(app, ReaderActivity.class);
        open.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item);
        open.putExtra("app.bookid", item.getId());
        open.putExtra("BK_string", item.getEncKey());
        org.robolectric.Robolectric.buildActivity(ReaderActivity.class, open).setup();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the reader is started", started);
        return started;
    }

    /** The container entry naming OEBPS/content.opf, and the package document around metadata, manifest and spine. */
    public static String[] container() {
        return new String[] {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>"};
    }

    public static String[] opf(String version, String metadata, String manifest, String spine) {
        return new String[] {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"" + version + "\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + metadata + "</metadata><manifest>" + manifest + "</manifest>" + spine + "</package>"};
    }

    /** A page with the text as its title and only paragraph. */
    public static String page(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + text + "</title></head><body><p>" + text + "</p></body></html>";
    }
}
