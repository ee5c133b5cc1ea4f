/*
 * Builds a four-page pre-paginated EPUB3 with spread auto and a page-list navigation, opens it as
 * EPUB3Reader, and drives it through its WebViewClient callbacks, its JavaScript bridge and real
 * touch events. setUp must report the screenshot view's load before any test reads a spread, and
 * tearDown takes the same controller to destroy. pageLoaded, shown and touch are the shared
 * helpers. The tests cover curl turns, the TOC strip, a link to the nav document, video playback
 * and the brightness setting.
 */
package com.zendanor.client.android.epub3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookOpening;
import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A fixed-layout book of four pages opened as the bookshelf opens it: ReaderActivity hands it to
 * EPUB3Reader, which shows the spreads [1], [2, 3], [4]. The WebView runs no script here, so the
 * test reports page loads as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedLayoutReaderTest {

    private static final String BOOK_ID = "9780003";
    private Application app;
    private EPUB3Reader reader;
    /**
     * Kept so tearDown can run the same activity's lifecycle to its end.
     */
    private ActivityController<EPUB3Reader> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent started = BookOpening.open(app, BOOK_ID, "Four Pages", entries());
        // BookOpening.open chooses the activity, and this book is expected to go to EPUB3Reader.
        assertEquals(EPUB3Reader.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(EPUB3Reader.class, started).setup();
        reader = controller.get();
        // the hidden screenshot page loads first; when it has, the spread is shown
        pageLoaded(R.id.web_view_screenshot);
    }

    /** Closing the reader stops its screenshot task, which would hold up the next book's opening. */
    @After
    public void tearDown() {
        // Runs the lifecycle in its real order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    /**
     * The viewport meta fixes each page at 600 by 800, as a pre-paginated page declares its size.
     */
    private static String page(String title) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                + "<meta name=\"viewport\" content=\"width=600, height=800\"/><title>" + title + "</title></head>"
                + "<body><p>" + title + "</p></body></html>";
    }

    /**
     * One loop builds the manifest, spine and page-list for p1 to p4. For i = 2 it adds p2 with
     * label labels[1] = "1" and href p2.xhtml#top, so page-list labels run "i", "1", "2", "3".
     */
    private static String[][] entries() {
        StringBuilder manifest = new StringBuilder("<item id=\"toc\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder pageList = new StringBuilder();
        String[] labels = {"i", "1", "2", "3"};
        for (int i = 1; i <= 4; i++) {
            manifest.append("<item id=\"p").append(i).append("\" href=\"p").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"p").append(i).append("\"/>");
            pageList.append("<li><a href=\"p").append(i).append(".xhtml#top\">").append(labels[i - 1]).append("</a></li>");
        }
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                BookOpening.container(),
                BookOpening.opf("3.0", "<dc:title>Four Pages</dc:title><dc:identifier id=\"id\">" + BOOK_ID + "</dc:identifier>"
                        + "<dc:language>en</dc:language><meta property=\"rendition:layout\">pre-paginated</meta>"
                        + "<meta property=\"rendition:spread\">auto</meta>", manifest.toString(), "<spine>" + spine + "</spine>"),
                {"OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                        + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Nav</title></head><body>"
                        + "<nav epub:type=\"toc\"><ol><li><a href=\"p1.xhtml\">Cover</a></li></ol></nav>"
                        + "<nav epub:type=\"page-list\"><ol>" + pageList + "</ol></nav></body></html>"},
                {"OEBPS/p1.xhtml", page("Page One")},
                {"OEBPS/p2.xhtml", page("Page Two")},
                {"OEBPS/p3.xhtml", page("Page Three")},
                {"OEBPS/p4.xhtml", page("Page Four")}};
        return entries;
    }

    /** What the WebView reports when its page has loaded; the reader's handlers run after it. */
    private void pageLoaded(int webViewId) {
        WebView view = reader.findViewById(webViewId);
        // The callbacks are given the base URL of the view's last loaded data, the URL the page
        // was loaded under.
        String url = shadowOf(view).getLastLoadDataWithBaseURL().baseUrl;
        view.getWebViewClient().onPageStarted(view, url, null);
        view.getWebViewClient().onPageFinished(view, url);
        // idleFor also runs tasks posted with a delay of up to a second, which idle() alone would
        // leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String shown(int webViewId) {
        WebView view = reader.findViewById(webViewId);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static void touch(CurlView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches at half the view's height, so only x varies between events.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void opensTheFirstSpreadAndTheCurlTurnsToTheNext() {
        // The single first page sits on the right-hand view.
        assertTrue(shown(R.id.web_view_right).contains("Page One"));
        // a curl dragged from the right edge across the page turns the leaf
        CurlView curl = reader.findViewById(R.id.curl_view);
        assertTrue("the curl view is laid out", curl.getWidth() > 0);
        // Down 20 pixels from the right edge, move to the middle, up 20 pixels from the left: a
        // full drag across the page.
        touch(curl, MotionEvent.ACTION_DOWN, curl.getWidth() - 20);
        touch(curl, MotionEvent.ACTION_MOVE, curl.getWidth() / 2f);
        touch(curl, MotionEvent.ACTION_UP, 20);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the second spread, [2, 3].
        assertEquals(1, curl.getCurrentIndex());
        assertTrue(shown(R.id.web_view_left).contains("Page Two"));
        assertTrue(shown(R.id.web_view_right).contains("Page Three"));
        // a drag that stops short of the middle leaves the spread where it is
        touch(curl, MotionEvent.ACTION_DOWN, curl.getWidth() - 20);
        // The drag runs from width - 20 to width - 40, only 20 pixels.
        touch(curl, MotionEvent.ACTION_UP, curl.getWidth() - 40);
        assertEquals(1, curl.getCurrentIndex());
        assertTrue(shown(R.id.web_view_right).contains("Page Three"));
    }

    @Test
    public void tocStripListsThePageListAndOpensASpread() {
        HorizontalListView strip = reader.findViewById(R.id.toc_list);
        // One strip item per spread: three.
        assertEquals(3, strip.getAdapter().getCount());
        Epub3TOCItem second = (Epub3TOCItem) strip.getAdapter().getItem(1);
        assertEquals("1", second.getLeftTitle());
        // The titles come from the page-list: p2 is labelled "1" and p3 "2".
        assertEquals("2", second.getRightTitle());
        // The last spread holds only p4, whose label "3" is its left title.
        assertEquals("3", ((Epub3TOCItem) strip.getAdapter().getItem(2)).getLeftTitle());

        // The TOC button is clicked and the looper idled before the strip item is tapped.
        reader.findViewById(R.id.epub3_reader_toc).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Item 2 is the last spread, [4].
        strip.performItemClick(strip.getAdapter().getView(2, null, strip), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.web_view_right).contains("Page Four"));
    }

    @Test
    public void aLinkToThePageOfContentsKeepsTheSpread() {
        WebView page = reader.findViewById(R.id.web_view_right);
        // nav.xhtml is in the book but on no spread
        String contents = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.replace("p1.xhtml", "nav.xhtml");
        page.getWebViewClient().shouldOverrideUrlLoading(page, contents);
        shadowOf(Looper.getMainLooper()).idle();
        // The curl stays at index 0 and page one is still shown.
        assertEquals(0, ((CurlView) reader.findViewById(R.id.curl_view)).getCurrentIndex());
        assertTrue(shown(R.id.web_view_right).contains("Page One"));
    }

    @Test
    public void aTappedVideoPlaysFullScreen() {
        WebView page = reader.findViewById(R.id.web_view_right);
        // The bridge is the object the page registered under the name "Epub3Reader".
        Epub3JavaScriptInterface bridge = (Epub3JavaScriptInterface) shadowOf(page).getJavascriptInterface("Epub3Reader");
        // the page script hands over the video's source, relative to the page
        bridge.showVideoPath("../video/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(FullScreenVideo.class.getName(), video.getComponent().getClassName());
        String path = video.getStringExtra("ComletePath");
        // The relative source is resolved against the page, so the path ends in /video/clip.mp4
        // with no ".." left.
        assertTrue(path, path.endsWith("/video/clip.mp4") && !path.contains(".."));
        FullScreenVideo player = Robolectric.buildActivity(FullScreenVideo.class, video).setup().get();
        // The player's VideoView is given the same path the reader passed in the "ComletePath"
        // extra.
        assertEquals(path, shadowOf((android.widget.VideoView) player.findViewById(R.id.VideoView)).getVideoURIString());
    }

    @Test
    public void settingsPanelSetsBrightness() {
        reader.findViewById(R.id.epub3_reader_settings).performClick();
        // The settings button opens a popup window; its content view holds the brightness buttons.
        android.view.View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        panel.findViewById(R.id.settings_brigtness_low).performClick();
        assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // Low brightness sets the window to 0.5 and stores 1 under "Brightness" in the book's own
        // preferences file, "Epub3Preferences" + BOOK_ID.
        assertEquals(1, reader.getSharedPreferences("Epub3Preferences" + BOOK_ID, 0).getInt("Brightness", 0));
    }
}
