package com.zendanor.client.android.epub3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;

/**
 * The page curl of the fixed-layout reader. It shows the screenshots of the current leaf, which
 * the PageProvider hands in, and lets a drag from the right half turn the leaf over to the next
 * one or a drag from the left half bring the previous one back. When a drag goes past the middle
 * the turn completes and the reader is told to load the next or previous spread; either way the
 * reader's page layer is shown again.
 */
public class CurlView extends View {

    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    private static final int CURL_NONE = 0;
    private static final int CURL_NEXT = 1;
    private static final int CURL_PREVIOUS = 2;

    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    private PageProvider pageProvider;
    private SizeChangedObserver sizeChangedObserver;
    private EPUB3Reader epub3Reader;
    private int currentIndex;
    private int viewMode = SHOW_ONE_PAGE;
    private boolean allowLastPageCurl = true;
    private boolean pageLoading;

    /** The leaf before the current one, the current one, and the next one. */
    private final CurlPage previousPage = new CurlPage();
    private final CurlPage currentPage = new CurlPage();
    private final CurlPage nextPage = new CurlPage();

    /** The pictures are asked for again before the next draw or curl. */
    private boolean pagesStale = true;
    private int curlState = CURL_NONE;
    private float curlX;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint edgePaint = new Paint();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public CurlView(Context context) {
        super(context);
        init();
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        edgePaint.setColor(Color.GRAY);
        edgePaint.setStrokeWidth(3);
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        updatePages();
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        sizeChangedObserver = observer;
    }

    public void setEpub3Reader(EPUB3Reader reader) {
        epub3Reader = reader;
    }

    /** While a page loads no curl starts. */
    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
        this.allowLastPageCurl = allowLastPageCurl;
    }

    /** 1 shows one page over the whole view, 2 a spread with the leaf on the right half. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        updatePages();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        int count = pageProvider == null ? 0 : pageProvider.getPageCount();
        currentIndex = Math.max(0, count == 0 ? index : Math.min(index, count - 1));
        curlState = CURL_NONE;
        updatePages();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h);
        }
        updatePages();
    }

    private int pageWidth() {
        return viewMode == SHOW_TWO_PAGES ? getWidth() / 2 : getWidth();
    }

    private void updatePages() {
        pagesStale = true;
        invalidate();
    }

    private void ensurePages() {
        if (!pagesStale || pageProvider == null || getWidth() == 0) {
            return;
        }
        pagesStale = false;
        fill(previousPage, currentIndex - 1);
        fill(currentPage, currentIndex);
        fill(nextPage, currentIndex + 1);
    }

    private void fill(CurlPage page, int index) {
        page.reset();
        if (index >= 0 && index < pageProvider.getPageCount()) {
            pageProvider.updatePage(page, pageWidth(), getHeight(), index);
        }
    }

    private boolean canCurlNext() {
        int count = pageProvider == null ? 0 : pageProvider.getPageCount();
        return currentIndex < count - 1 || (allowLastPageCurl && currentIndex < count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageProvider == null || getWidth() == 0) {
            return false;
        }
        float x = event.getX();
        int left = viewMode == SHOW_TWO_PAGES ? getWidth() / 2 : 0;
        float middle = left + pageWidth() / 2f;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            curlState = CURL_NONE;
            ensurePages();
            if (pageLoading) {
                return true;
            }
            if (x >= middle && canCurlNext()) {
                curlState = CURL_NEXT;
            } else if (x < middle && currentIndex > 0) {
                curlState = CURL_PREVIOUS;
            }
            curlX = x;
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (curlState != CURL_NONE) {
                curlX = x;
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int state = curlState;
            curlState = CURL_NONE;
            boolean done = event.getActionMasked() == MotionEvent.ACTION_UP
                    && ((state == CURL_NEXT && x < middle) || (state == CURL_PREVIOUS && x >= middle));
            if (done && state == CURL_NEXT) {
                currentIndex++;
                updatePages();
                if (epub3Reader != null) {
                    epub3Reader.nextPage();
                }
            } else if (done) {
                currentIndex--;
                updatePages();
                if (epub3Reader != null) {
                    epub3Reader.previousPage();
                }
            } else {
                invalidate();
            }
            if (state != CURL_NONE && epub3Reader != null) {
                epub3Reader.showWebViewLayout();
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensurePages();
        int width = pageWidth();
        int height = getHeight();
        int left = viewMode == SHOW_TWO_PAGES ? getWidth() / 2 : 0;
        // in a spread the left half shows the back of the leaf turned before
        if (viewMode == SHOW_TWO_PAGES) {
            Bitmap leftPicture = curlState == CURL_PREVIOUS
                    ? previousPage.getTexture(CurlPage.SIDE_FRONT) : previousPage.getTexture(CurlPage.SIDE_BACK);
            draw(canvas, leftPicture, 0, width, height, 0, width);
        }
        if (curlState == CURL_NONE) {
            draw(canvas, currentPage.getTexture(CurlPage.SIDE_FRONT), left, width, height, left, left + width);
            return;
        }
        int edge = (int) Math.max(left, Math.min(left + width, curlX));
        if (curlState == CURL_NEXT) {
            // the leaf is lifted from the right: what is uncovered is the next leaf, and its back
            // folds over the part already turned
            draw(canvas, currentPage.getTexture(CurlPage.SIDE_FRONT), left, width, height, left, edge);
            draw(canvas, nextPage.getTexture(CurlPage.SIDE_FRONT), left, width, height, edge, left + width);
            int fold = Math.max(left, 2 * edge - left - width);
            draw(canvas, currentPage.getTexture(CurlPage.SIDE_BACK), fold, edge - fold, height, fold, edge);
        } else {
            // the previous leaf comes back from the left over the current one
            draw(canvas, previousPage.getTexture(CurlPage.SIDE_FRONT), left, width, height, left, edge);
            draw(canvas, currentPage.getTexture(CurlPage.SIDE_FRONT), left, width, height, edge, left + width);
        }
        canvas.drawLine(edge, 0, edge, height, edgePaint);
    }

    /**
     * Draws the columns from clipLeft to clipRight of a picture laid over a page that starts at
     * pageLeft; a missing picture leaves a white page.
     */
    private void draw(Canvas canvas, Bitmap picture, int pageLeft, int width, int height, int clipLeft, int clipRight) {
        if (clipRight <= clipLeft || width <= 0) {
            return;
        }
        if (picture == null) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(clipLeft, 0, clipRight, height, paint);
            return;
        }
        float scale = (float) picture.getWidth() / width;
        src.set((int) ((clipLeft - pageLeft) * scale), 0, (int) ((clipRight - pageLeft) * scale), picture.getHeight());
        dst.set(clipLeft, 0, clipRight, height);
        canvas.drawBitmap(picture, src, dst, paint);
    }
}
