// Stand-in for the PDF engine's tool layer (the engine is not served). It takes the user's
// actions on the page view that a renderer's touch tools would take (select text, pick a quick
// menu item, highlight, put a sticky note, delete an annotation, toggle a bookmark), changes the
// document and tells the listeners, as the app expects.
package com.soldebex.pdf.tools;

import android.os.Bundle;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Point;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.Popup;
import com.soldebex.pdf.annots.Text;
import com.soldebex.pdf.model.UserBookmarkItem;
import com.soldebex.pdf.utils.BookmarkManager;
import com.zendanor.client.android.commons.R;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToolManager {
    public enum ToolMode {
        ANNOT_EDIT_ADVANCED_SHAPE, ANNOT_EDIT_RECT_GROUP, AREA_MEASURE_CREATE, ARROW_CREATE,
        CALLOUT_CREATE, CLOUD_CREATE, DIGITAL_SIGNATURE, FILE_ATTACHMENT_CREATE,
        FORM_CHECKBOX_CREATE, FORM_COMBO_BOX_CREATE, FORM_FILL, FORM_LIST_BOX_CREATE,
        FORM_RADIO_GROUP_CREATE, FORM_SIGNATURE_CREATE, FORM_TEXT_FIELD_CREATE, FREE_HIGHLIGHTER,
        INK_CREATE, INK_ERASER, LINE_CREATE, LINK_ACTION, OVAL_CREATE, PAN,
        PERIMETER_MEASURE_CREATE, POLYGON_CREATE, POLYLINE_CREATE, RECT_AREA_MEASURE_CREATE,
        RECT_CREATE, RECT_LINK, RECT_REDACTION, RICH_MEDIA, RUBBER_STAMPER, RULER_CREATE,
        SIGNATURE, SOUND_CREATE, STAMPER, TEXT_CREATE, TEXT_LINK_CREATE, TEXT_REDACTION,
        TEXT_SQUIGGLY, TEXT_STRIKEOUT, TEXT_UNDERLINE
    }

    public interface AnnotationModificationListener {
        void onAnnotationsAdded(Map<Annot, Integer> annots);

        void onAnnotationsPreModify(Map<Annot, Integer> annots);

        void onAnnotationsModified(Map<Annot, Integer> annots, Bundle extra);

        void onAnnotationsPreRemove(Map<Annot, Integer> annots);

        void onAnnotationsRemoved(Map<Annot, Integer> annots);

        void onAnnotationsRemovedOnPage(int pageNumber);

        void annotationsCouldNotBeAdded(String errorMessage);

        void onAllAnnotationsRemoved();

        void onAnnotationAction();
    }

    public interface PdfDocModificationListener {
        void onBookmarkModified(List<UserBookmarkItem> bookmarks);

        void onPagesCropped();

        void onPagesAdded(List<Integer> pages);

        void onPagesDeleted(List<Integer> pages);

        void onPagesRotated(List<Integer> pages);

        void onPageMoved(int from, int to);

        void onPagesMoved(List<Integer> pages, int from, int to);

        void onPageLabelsChanged();
    }

    public interface QuickMenuListener {
        boolean onQuickMenuClicked(QuickMenuItem item);

        boolean onShowQuickMenu(QuickMenu menu, Annot annot);

        void onQuickMenuShown();

        void onQuickMenuDismissed();
    }

    private final PDFViewCtrl ctrl;
    private final List<AnnotationModificationListener> annotationListeners = new ArrayList<>();
    private final List<PdfDocModificationListener> docListeners = new ArrayList<>();
    private QuickMenuListener quickMenuListener;
    private Rect selectedArea;
    private int selectedPage;

    public ToolManager(PDFViewCtrl ctrl) {
        this.ctrl = ctrl;
    }

    public void addAnnotationModificationListener(AnnotationModificationListener listener) {
        annotationListeners.add(listener);
    }

    public void addPdfDocModificationListener(PdfDocModificationListener listener) {
        docListeners.add(listener);
    }

    public void setQuickMenuListener(QuickMenuListener listener) {
        quickMenuListener = listener;
    }

    /** Selects the text in area of a page and shows the text quick menu, as a long press does. */
    public QuickMenu selectText(int pageNumber, Rect area) {
        ctrl.select(pageNumber, area);
        selectedPage = pageNumber;
        selectedArea = area;
        QuickMenu menu = new QuickMenu(ctrl.getContext(), R.id.qm_copy, R.id.qm_highlight, R.id.qm_search, R.id.qm_share);
        if (quickMenuListener == null || !quickMenuListener.onShowQuickMenu(menu, null)) {
            if (quickMenuListener != null) {
                quickMenuListener.onQuickMenuShown();
            }
            return menu;
        }
        return null;
    }

    /** A tap on a quick menu item: the listener first, then the tool's own action. */
    public void clickQuickMenuItem(QuickMenuItem item) {
        boolean handled = quickMenuListener != null && quickMenuListener.onQuickMenuClicked(item);
        if (!handled && item.getItemId() == R.id.qm_highlight) {
            highlightSelection();
        }
        if (quickMenuListener != null) {
            quickMenuListener.onQuickMenuDismissed();
        }
    }

    private void highlightSelection() {
        PDAnnotationHighlight highlight = new PDAnnotationHighlight();
        Rect r = selectedArea;
        highlight.setRectangle(new PDRectangle((float) r.getX1(), (float) r.getY1(), (float) (r.getX2() - r.getX1()), (float) (r.getY2() - r.getY1())));
        highlight.setQuadPoints(new float[]{(float) r.getX1(), (float) r.getY2(), (float) r.getX2(), (float) r.getY2(), (float) r.getX1(), (float) r.getY1(), (float) r.getX2(), (float) r.getY1()});
        Annot annot = new Annot(ctrl.getDoc(), highlight.getCOSObject());
        annot.setColor(new ColorPt(1, 1, 0), 3);
        add(annot, null, selectedPage);
    }

    /** Puts a sticky note with its popup at pos of a page, as the sticky note tool does. */
    public Annot addNote(int pageNumber, Point pos, String contents) {
        Text note = Text.create(ctrl.getDoc(), pos);
        note.setIcon(0);
        note.setColor(new ColorPt(1, 1, 0), 3);
        note.setContents(contents);
        Popup popup = Popup.create(ctrl.getDoc(), new Rect(pos.x + 20, pos.y - 80, pos.x + 200, pos.y + 20));
        popup.setParent(note);
        note.setPopup(popup);
        add(note, popup, pageNumber);
        return note;
    }

    private void add(Annot annot, Annot popup, int pageNumber) {
        Page page = ctrl.getDoc().getPage(pageNumber);
        annot.pd().setAnnotationName(UUID.randomUUID().toString());
        page.annotPushBack(annot);
        if (popup != null) {
            page.annotPushBack(popup);
        }
        annot.refreshAppearance();
        ctrl.update(annot, pageNumber);
        for (AnnotationModificationListener l : annotationListeners) {
            l.onAnnotationsAdded(Collections.singletonMap(annot, pageNumber));
        }
    }

    /** Deletes an annotation (and a note's popup), telling the listeners before and after. */
    public void deleteAnnot(Annot annot) {
        Page page = annot.getPage();
        Map<Annot, Integer> map = Collections.singletonMap(annot, page.getIndex());
        for (AnnotationModificationListener l : annotationListeners) {
            l.onAnnotationsPreRemove(map);
        }
        COSDictionary popup = annot.pd().getCOSObject().getCOSDictionary(COSName.POPUP);
        COSArray annots = page.getPDPage().getCOSObject().getCOSArray(COSName.ANNOTS);
        for (int i = annots.size() - 1; i >= 0; i--) {
            COSBase d = annots.getObject(i);
            if (d == annot.pd().getCOSObject() || (popup != null && d == popup)) {
                page.annotRemove(i);
            }
        }
        ctrl.update(true);
        for (AnnotationModificationListener l : annotationListeners) {
            l.onAnnotationsRemoved(map);
        }
    }

    /** Adds or removes the user bookmark of a page, as the bookmark button does. */
    public void toggleBookmark(int pageNumber) throws JSONException {
        JSONObject bookmarks = new JSONObject(BookmarkManager.exportPdfBookmarks(ctrl.getDoc()));
        String key = String.valueOf(pageNumber - 1);
        if (bookmarks.has(key)) {
            bookmarks.remove(key);
        } else {
            bookmarks.put(key, "Page " + pageNumber);
        }
        BookmarkManager.importPdfBookmarks(ctrl, bookmarks.toString());
        List<UserBookmarkItem> items = new ArrayList<>();
        for (Iterator<String> keys = bookmarks.keys(); keys.hasNext(); ) {
            String page = keys.next();
            items.add(new UserBookmarkItem(Integer.parseInt(page) + 1, bookmarks.getString(page)));
        }
        for (PdfDocModificationListener l : docListeners) {
            l.onBookmarkModified(items);
        }
    }
}
