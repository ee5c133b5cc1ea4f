// Stand-in for the PDF engine's page view (the engine, a renderer, is not served). A plain
// Android View that holds the open document, the current page, the presentation mode, the
// colours and the text selection; it draws only its background colour, no pages.
package com.soldebex.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.soldebex.common.PDFNetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFViewCtrl extends View {
    public enum PagePresentationMode { SINGLE, FACING, SINGLE_CONT, FACING_CONT, FACING_COVER }

    public enum PageViewMode { }

    public interface LockRunnable {
        void run() throws Exception;
    }

    /** The text selected on a page. */
    public static class Selection {
        private final String text;

        Selection(String text) {
            this.text = text;
        }

        public String getAsHtml() {
            return TextUtils.htmlEncode(text);
        }
    }

    private PDFDoc doc;
    private int currentPage = 1;
    private PagePresentationMode presentationMode = PagePresentationMode.SINGLE_CONT;
    private int colorPostProcessMode;
    private int backgroundColor = Color.WHITE;
    private int selectionPage;
    private String selectionText = "";

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        currentPage = 1;
        invalidate();
    }

    /** Runs r with the document locked; its failure comes out as PDFNetException. */
    public void docLock(boolean write, LockRunnable r) {
        synchronized (this) {
            try {
                r.run();
            } catch (PDFNetException e) {
                throw e;
            } catch (Exception e) {
                throw new PDFNetException("document lock task failed", e);
            }
        }
    }

    public void update(boolean all) {
        invalidate();
    }

    public void update(Annot annot, int pageNumber) {
        invalidate();
    }

    /** Nothing is rendered, so there is nothing to wait for. */
    public void waitForRendering() {
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Turns to a page, as a swipe would; false when the document has no such page. */
    public boolean setCurrentPage(int pageNumber) {
        if (doc == null || pageNumber < 1 || pageNumber > doc.getPageCount()) {
            return false;
        }
        currentPage = pageNumber;
        invalidate();
        return true;
    }

    /** Selects the text inside area (PDF units) of a page, as a finger drag on the page would. */
    public void select(int pageNumber, Rect area) {
        selectionPage = pageNumber;
        selectionText = TextExtractor.textIn(doc.getPage(pageNumber).getPDPage(), area);
    }

    public Selection getSelection(int pageNumber) {
        return new Selection(pageNumber == selectionPage ? selectionText : "");
    }

    public PagePresentationMode getPagePresentationMode() {
        return presentationMode;
    }

    public void setPagePresentationMode(PagePresentationMode mode) {
        presentationMode = mode;
        requestLayout();
    }

    public void setColorPostProcessMode(int mode) {
        colorPostProcessMode = mode;
    }

    public void setClientBackgroundColor(int r, int g, int b, boolean print) {
        backgroundColor = Color.rgb(r, g, b);
    }

    /** The colours that page white and page black become; the view shows the first. */
    public void setColorPostProcessColors(int white, int black) {
        backgroundColor = white;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
