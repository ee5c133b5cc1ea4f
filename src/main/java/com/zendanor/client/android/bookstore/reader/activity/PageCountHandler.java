/*
 * Counts a book's pages one spine item at a time, using a single hidden WebView and messages
 * posted to this handler. PAGE_COUNT_START resets the running total and index and runs a
 * BookPageCountImpl for the first item on the UI thread. On PAGE_COUNT_FINISH the item is
 * measured, either by JavaScript pagination in reader mode 2 or by dividing heights. Each item's
 * count reaches setTotalPageCount, directly or through PAGE_COUNT_UPDATE, which adds it to the
 * total, records it by idref and posts PAGE_COUNT_NEXT. PAGE_COUNT_NEXT moves to the next item
 * until the spine ends or a stop is requested, then tells the registered dialog.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.epub.vo.Itemref;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class that is responsible for handling book total page counts. As the EPUB
 * gets loaded, handler calculates the total book page count and persisted in a
 * hashmap
 */
public class PageCountHandler extends Handler implements BookPageCount {

    public static final int SPINE_ITEM_UPDATE = 1;
    public static final int PAGE_COUNT_STOP = 0x00000003;
    public static final int PAGE_COUNT_START = 0x00000000;
    public static final int PAGE_COUNT_UPDATE = 0x00000004;
    public static final int PAGE_COUNT_NEXT = 0x00000005;
    public static final int PAGE_COUNT_FINISH = 0x00000002;
    /**
     * Set by PAGE_COUNT_STOP and at the end of the spine, and cleared only by startBookPageCount;
     * it is read only in PAGE_COUNT_NEXT, so a stop takes effect at the next item boundary.
     */
    public boolean isBookPageCountStop = false;
    private static final String TAG = "PageCountHandler";
    private BookPageCountImpl mBookPageCount;
    /**
     * Keyed by spine idref in spine order; each value is that item's own page count, not a running
     * total.
     */
    private LinkedHashMap<String, Integer> mPageCountHashMap;
    /**
     * Sum of every item's count so far; reset on PAGE_COUNT_START.
     */
    private int epubTotalPageCount;
    /**
     * One off-screen WebView reused for every spine item and shared with the JavaScript interface.
     */
    private WebView mTempWebView;
    private Itemref mSpineItem;
    /**
     * Position in spineList of the item being measured; only PAGE_COUNT_START and PAGE_COUNT_NEXT
     * change it.
     */
    private int currentIndex = 0;
    private List<Itemref> spineList;
    private EPUBReader reader;
    private PageDialog mDialog;
    JavaScript javaScriptInterface;

    @SuppressWarnings("deprecation")
    public PageCountHandler(EPUBReader activity) {

        super();
        reader = activity;
        // The spine list reference is taken once, when the handler is built.
        spineList = reader.manager.getSpineList();
        mTempWebView = new WebView(activity);

        mPageCountHashMap = new LinkedHashMap<String, Integer>();
        // The interface is given this handler so it has a way back to the counting loop.
        javaScriptInterface = new JavaScript(mTempWebView, reader, PageCountHandler.this);

        mTempWebView.addJavascriptInterface(
                javaScriptInterface, "AndroidFunction");

        WebSettings webSettings = mTempWebView.getSettings();
        // TEXT_AUTOSIZING is set only on KitKat or later.
        if (SDKBuildUtil.hasKitkat()) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        webSettings.setSupportZoom(false);

        mPageCountHashMap = new LinkedHashMap<String, Integer>();

    }

    /**
     * Pages are the reader's height divided by this WebView's measured height, truncated: 2500 /
     * 800 gives 3. A zero measured height throws ArithmeticException, which is swallowed, so
     * the item is recorded with zero pages.
     */
    private void updatePageCountFroVerticalMode() {
        int pages = 0;
        try {
            int measuredHeight = (int) reader.manager.getWebviewHeight();
            Log.d(TAG, "Total Pages for vertical mode is" + measuredHeight / mTempWebView.getMeasuredHeight());
            pages = measuredHeight / mTempWebView.getMeasuredHeight();
        } catch (Exception e) {
        }
        setTotalPageCount(pages);


    }

    public LinkedHashMap<String, Integer> getBookPageCountHashMap() {
        return mPageCountHashMap;
    }

    public int getTotalPageCount() {
        return epubTotalPageCount;
    }

    /**
     * Runs one step of the counting loop per message, so items are measured strictly one after
     * another.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PAGE_COUNT_START:
                Log.d(TAG, "PageCountHandler:: PAGE_COUNT_START :");
                if (mDialog != null) {
                    // The dialog receives the previous run's total, because the reset comes after
                    // this call.
                    mDialog.onPageCountStart(epubTotalPageCount);
                }
                this.epubTotalPageCount = 0;
                currentIndex = 0;
                // An empty spine list makes get(0) throw IndexOutOfBoundsException.
                mSpineItem = spineList.get(currentIndex);
                mBookPageCount = new BookPageCountImpl(reader, this, mTempWebView, mSpineItem);
                // The measuring work touches the WebView, so it is posted to the UI thread.
                reader.runOnUiThread(mBookPageCount);
                break;
            case PAGE_COUNT_STOP:
                isBookPageCountStop = true;
                break;
            case PAGE_COUNT_NEXT:
                // The index is advanced before the bounds check, so after the last item it equals
                // spineList.size().
                currentIndex = currentIndex + 1;

                if ((currentIndex >= spineList.size()) || isBookPageCountStop == true) {
                    // Drops any queued PAGE_COUNT_NEXT so no further item starts after the end or
                    // a stop.
                    this.removeMessages(PAGE_COUNT_NEXT);
                    isBookPageCountStop = true;
                    if (mDialog != null) {
                        mDialog.onPageCountFinished(epubTotalPageCount);
                    }
                } else {
                    mSpineItem = spineList.get(currentIndex);

                    mBookPageCount = new BookPageCountImpl(reader, this, mTempWebView, mSpineItem);
                    reader.runOnUiThread(mBookPageCount);

                }
                break;
            case PAGE_COUNT_UPDATE:
                // Bundle.getInt returns 0 when "pagecount" is missing, so that item adds no pages.
                int totalPageCount = msg.getData().getInt("pagecount");
                setTotalPageCount(totalPageCount);

                break;
            case PAGE_COUNT_FINISH:

                // reader mode 2 paginates horizontally via JavaScript
                if (reader.manager.getReaderMode() == 2) {
                    // Runs pagination(width,height,mode) first, then getScrollwidth(width,height),
                    // on the same hidden WebView.
                    mBookPageCount.loadJavascript("pagination("
                            + reader.manager.getWebviewWidth()
                            + "," + reader.manager.getWebviewHeight() + ","
                            + reader.manager.getReaderMode() + ")", mTempWebView);

                    mBookPageCount.loadJavascript("getScrollwidth("
                            + reader.manager.getWebviewWidth()
                            + "," + reader.manager.getWebviewHeight() + ")", mTempWebView);
                } else {
                    updatePageCountFroVerticalMode();
                }

                break;

        }

        super.handleMessage(msg);
    }

    public void injectJavaScript() {
        String imageheight = "";
        javaScriptInterface.injectJavascript(imageheight);
    }

    public void registerListener(PageDialog dialog) {
        this.mDialog = dialog;
        this.mDialog.setPageCountHandler(this);
    }

    /**
     * Adds count to the total, then records it only while currentIndex is in range. For counts 3
     * then 5, the total goes 3 then 8 and the map holds the two items as 3 and 5. Each recorded
     * count posts exactly one PAGE_COUNT_NEXT, which moves the loop forward.
     */
    public void setTotalPageCount(int count) {
        epubTotalPageCount = epubTotalPageCount + count;
        if (currentIndex < spineList.size()) {
            Log.d(TAG, "currentIndex is " + currentIndex);
            Log.d(TAG, "mPageCountHashMap size is is " + currentIndex);
            // The manager gets the running total, not this item's count.
            reader.manager.setBackgroundPageCounts(epubTotalPageCount);
            mPageCountHashMap.put(mSpineItem.getIdref(), count);
            this.sendEmptyMessage(PAGE_COUNT_NEXT);
            if (mDialog != null) {
                mDialog.onPageCountUpdate(count, mSpineItem);
            }
        }
    }

    @Override
    public void stopBookPageCount() {
        // The stop is queued behind any pending messages rather than applied at once.
        this.sendEmptyMessage(PAGE_COUNT_STOP);

    }

    @Override
    public void startBookPageCount() {
        // Cleared before PAGE_COUNT_START is posted, so a stop left over from an earlier run does
        // not end this run at its first item.
        isBookPageCountStop = false;
        this.sendEmptyMessage(PAGE_COUNT_START);

    }

    @Override
    public void stopAndStartBookPageCount() {
    }
}
