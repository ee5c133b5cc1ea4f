package com.zendanor.client.imageshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.activity.AppHost;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookOpening;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The image shelf of a book being read: the reader's image-shelf item opens the browser, which
 * lists the chapters that have media from the book config the app fetches and the chosen
 * chapter's items, each opening full screen as its own media type.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShelfTest {

    /** The stand-in server's EPUB book, whose book config gives chapter3 two figures and a video. */
    private static final String BOOK_ID = "1001";

    @BeforeClass
    public static void startServer() throws Exception {
        // on the port of server.url, which the book config fetch reads
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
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
    public void listsAChaptersFiguresAndVideoAndOpensEachFullScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EPUBReader reader = openBook(app);
        // the book config that the bookshelf fetches as it opens a downloaded book
        new DownloadConfig(app, BookstoreClient.getInstance(app), BOOK_ID).execute();
        DemoShelf.waitFor(() -> BookstoreClient.getInstance(app).getChapterListForImageShelf(BOOK_ID).contains("chapter3"));

        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_imageshelf);
        Intent shelf = shadowOf(reader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, shelf).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView chapters = browser.findViewById(R.id.listofURLs);
        int last = browser.chapterList.indexOf("chapter3");
        chapters.performItemClick(chapters, last, last);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = browser.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        String bookDir = EPUBManager.getInstance().getCacheDirectory() + File.separator;

        // a figure (media type 0) opens as a picture
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent figure = shadowOf(browser).getNextStartedActivity();
        assertEquals(ImageFullScreen.class.getName(), figure.getComponent().getClassName());
        assertEquals(bookDir + "OEBPS/images/figure3.png", figure.getStringExtra("ImagePath"));
        ImageFullScreen picture = Robolectric.buildActivity(ImageFullScreen.class, figure).setup().get();
        assertEquals("Figure 3", ((TextView) picture.findViewById(R.id.imageshelf_full_title)).getText().toString());

        // the video (media type 1) opens in the player, which streams the clip from the server
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent video = shadowOf(browser).getNextStartedActivity();
        assertEquals(VideoFullScreen.class.getName(), video.getComponent().getClassName());
        assertEquals("Video", video.getStringExtra("ImageTitle"));
        VideoFullScreen player = Robolectric.buildActivity(VideoFullScreen.class, video).setup().get();
        String stream = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        assertTrue(stream, stream.startsWith("http://") && stream.endsWith("/video/" + BOOK_ID + "/clip.m3u8"));
    }
}
