package com.zendanor.client.imageshelf;

import static org.junit.Assert.assertEquals;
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
import com.zendanor.client.android.bookstore.reader.activity.BookOpening;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bsa.provider.ImageShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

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
        Intent started = BookOpening.open(app, BOOK_ID, "Figures", new String[][] {
                {"mimetype", "application/epub+zip"},
                BookOpening.container(),
                BookOpening.opf("2.0", "<dc:title>Figures</dc:title><dc:identifier id=\"id\">" + BOOK_ID + "</dc:identifier>",
                        "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                                + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>",
                        "<spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine>"),
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                        + "<head/><docTitle><text>Figures</text></docTitle><navMap><navPoint id=\"np1\" playOrder=\"1\">"
                        + "<navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>"},
                {"OEBPS/ch1.xhtml", BookOpening.page("Figures.")}});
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
        // the shelf lists the rows of media type 1, which the grid and the detail view treat as videos
        assertEquals(VideoFullScreen.class.getName(), full.getComponent().getClassName());
        VideoFullScreen player = Robolectric.buildActivity(VideoFullScreen.class, full).setup().get();
        assertEquals(bookDir + "OEBPS/images/f3.png",
                shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }
}
