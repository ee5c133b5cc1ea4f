/*
 * Shows a downloaded book in a PDF viewer and keeps its highlights, sticky notes, bookmarks, copy
 * count and print count in step with a store reached through mClient. On document load, non-link
 * annotations are stripped and rebuilt from stored rows. Tool-manager callbacks turn each added,
 * modified or about-to-be-removed highlight or note into a new stored row, with the
 * highLightDelete and highLightUpdate flags choosing the status that markHighlight and markNote
 * write. AsyncTasks sync with the server at creation and on every pause. Copying is capped per
 * book, and printing copies a page range to a cache file, watermarks it and starts a print job.
 */
package com.zendanor.soldebex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.client.android.commons.R;
import com.soldebex.common.PDFNetException;
import com.soldebex.fdf.FDFDoc;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.PageIterator;
import com.soldebex.pdf.PageLabel;
import com.soldebex.pdf.PageSet;
import com.soldebex.pdf.Point;
import com.soldebex.pdf.Print;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.Stamper;
import com.soldebex.pdf.TextExtractor;
import com.soldebex.pdf.annots.Highlight;
import com.soldebex.pdf.annots.Popup;
import com.soldebex.pdf.annots.Text;
import com.soldebex.pdf.config.ToolManagerBuilder;
import com.soldebex.pdf.config.ViewerBuilder2;
import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.soldebex.pdf.dialog.ViewModePickerDialogFragment;
import com.soldebex.pdf.model.FileInfo;
import com.soldebex.pdf.model.UserBookmarkItem;
import com.soldebex.pdf.tools.QuickMenu;
import com.soldebex.pdf.tools.QuickMenuItem;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.utils.BookmarkManager;
import com.soldebex.pdf.utils.PdfViewCtrlSettingsManager;
import com.soldebex.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.soldebex.pdf.widget.toolbar.builder.ToolbarButtonType;
import com.soldebex.sdf.SDFDoc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself as annotation, document-modification and quick-menu listener with each loaded
 * document's tool manager in onTabDocumentLoaded. The view-mode picker methods implemented here
 * only write settings, while showViewModePopUp installs its own listener that also repaints the
 * view.
 */
public class SoldeBexActivity extends AppCompatActivity implements ToolManager.AnnotationModificationListener, ToolManager.PdfDocModificationListener,  ToolManager.QuickMenuListener, ViewModePickerDialogFragment.ViewModePickerDialogFragmentListener {

    /**
     * Tag of the extra annotation toolbar built by buildNotesToolbar and handed to the viewer
     * config in addViewerFragment.
     */
    public static final String NOTES_TOOLBAR_TAG = "notes_toolbar";
    /**
     * Set once in onCreate; every handler reaches the open document through this host's current
     * PDFViewCtrl fragment and assumes that fragment exists.
     */
    private PdfViewCtrlTabHostFragment2 mPdfViewCtrlTabHostFragment2;
    /**
     * Captured at construction and used for dialogs, toasts, resources and viewer settings.
     */
    private Context mContext = SoldeBexActivity.this;

    /**
     * Comes from the "bookId" intent extra and keys every store and server query; it stays null
     * until onCreate reads it.
     */
    private String mBookId = null;
    /**
     * Store and server client from BookstoreClient.getInstance, assigned in onCreate and again in
     * showCitationPopUp.
     */
    private ServiceClient mClient;
    /**
     * Book row loaded in onCreate and passed to every sync call and to the citation builder; if
     * loading throws, it stays null.
     */
    private ShelfItem mBookItem;
    private CatalogItem catalogItem;
    /**
     * One-shot flags set by the modify and pre-remove callbacks and cleared by markHighlight or
     * markNote, or at the end of the callback that set them.
     */
    private boolean highLightUpdate = false;
    private boolean highLightDelete = false;
    /**
     * Collects the XFDF strings that mergeAnnotations merges into the document;
     * SyncOnlineHighlights.onPostExecute adds the highlights returned by syncOnlineHighlightsPDF,
     * and mergeAnnotations adds stored ones.
     */
    Set<String> xfdfHighlights = new HashSet<>();
    /**
     * Replaced with all stored selections for the book at the start of each markHighlight and
     * markNote call.
     */
    public List<EpubSelectionItem> selectionItems;
    /**
     * Most recent print task started from the print popup.
     */
    PrintPdfCheckedTask printTask = null;
    /**
     * Last argument to Print.startPrintJob; as a boolean field it starts false.
     */
    boolean showPrintDialog;
    /**
     * Latest sync started by onCreate or onPause; a new task is built each time because an
     * AsyncTask instance can run only once.
     */
    private SyncAnnotations syncAnnotations;

    /**
     * Syncs bookmarks, notes, highlights and print status of the book with the server.
     */
    public class SyncAnnotations extends AsyncTask<String, String, Exception> {

        @Override
        protected Exception doInBackground(String... params) {
            Log.d("PDFSync", "ReaderActivity : onstop()");
            try {
                // Without a connection nothing is sent or fetched, but the task still sleeps below
                // before finishing.
                if(isOnline()) {
                    // The online bookmarks and notes are pulled first, then offline bookmarks,
                    // highlights and notes are pushed, then the print status. Because all six
                    // calls share one try, a BookstoreException from any of them skips the ones
                    // after it.
                    BookstoreClient.getInstance(SoldeBexActivity.this).syncOnlineBookMarksPDF(mBookItem, "");
                    BookstoreClient.getInstance(SoldeBexActivity.this).syncOnlineNotesPDF(mBookItem, "");
                    BookstoreClient.getInstance(SoldeBexActivity.this).syncOfflineBookMarksPDF(mBookItem, "");
                    BookstoreClient.getInstance(SoldeBexActivity.this).syncOfflineHighlightPDF(mBookItem, "");
                    BookstoreClient.getInstance(SoldeBexActivity.this).syncOfflineNotesPDF(mBookItem, "");
                    BookstoreClient.getInstance(SoldeBexActivity.this).offlinePrintPdf(mBookItem, mBookId);
                }
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
            // Two 500 ms sleeps keep the task alive for about a second after the sync; an
            // interrupt is only printed and the next sleep still runs.
            for (int i = 0; i != 2; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            // Returns null on every path, so the Exception result type never carries an error to
            // onPostExecute.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... item) {
            super.onProgressUpdate(item);
        }

        @Override
        @SuppressLint("NewApi")
        protected void onCancelled(Exception result) {
            Log.i("", "Inside OnCancelled::" + result);
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Exception result) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Syncs the online highlights and notes of the book.
     */
    public class SyncOnlineHighlights extends AsyncTask<String, String, Exception> {
        /**
         * Starts empty so onPostExecute has a list even when offline; the client's result replaces
         * it and may be null, which onPostExecute checks.
         */
        List<EpubSelectionItem> onlineHighlights = new ArrayList<>();

        @Override
        protected Exception doInBackground(String... arg0) {
            try {
                if(isOnline()) {
                    onlineHighlights = BookstoreClient.getInstance(
                            SoldeBexActivity.this).syncOnlineHighlightsPDF(
                            mBookItem, "");
                    // Notes are synced after highlights; an exception from either is caught below,
                    // keeping whatever list was already assigned.
                    BookstoreClient.getInstance(SoldeBexActivity.this).syncOnlineNotesPDF(mBookItem, "");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... item) {
            super.onProgressUpdate(item);
        }

        @Override
        @SuppressLint("NewApi")
        protected void onCancelled(Exception result) {
            Log.i("", "Inside OnCancelled::" + result);
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Exception result) {
            // Runs on the main thread after the background sync; only items whose book id equals
            // mBookId contribute their XFDF, and the set drops exact repeats.
            if(onlineHighlights!=null && !onlineHighlights.isEmpty()){
                for(EpubSelectionItem selectionItem:onlineHighlights){
                    if(selectionItem.getBookId().equals(mBookId)){
                        xfdfHighlights.add(selectionItem.getXfdf());
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Turns a highlight annotation plus its XFDF into an EpubSelectionItem and hands it to
     * addPdfHighlightAnnotation. The flags decide the status: highLightDelete gives 0,
     * highLightUpdate gives 1, and neither gives 1 with server id 0. Each flag is cleared as soon
     * as it is consumed. Any exception is printed and nothing is stored.
     */
    private void markHighlight(String xfdfString, Annot annot) {

        try {
            // getTextUnderAnnot below needs begin to have been called on the annotation's page
            // first.
            TextExtractor te = new TextExtractor();
            EpubSelectionItem selectionItem = new EpubSelectionItem();

            Highlight highlightAnnot = new Highlight(annot);
            selectionItems = mClient.getAllEpubSelectionsForBook(mBookId);

            // The page index goes through float for setPage and through int for the strings: index
            // 5 gives page 5.0 and display number and tag "5".
            float pageNo = ((float) highlightAnnot.getPage().getIndex());
            String pageNoString = Integer.toString((int) pageNo);

            // The range is stored as x1,x2,y1,y2 rather than corner by corner: a rect with x1
            // 72.0, y1 500.0, x2 300.0, y2 520.0 becomes "72.0,300.0,500.0,520.0".
            Rect r = highlightAnnot.getRect();
            String x1 = "" + r.getX1();
            String x2 = "" + r.getX2();
            String y1 = "" + r.getY1();
            String y2 = "" + r.getY2();

            String text = highlightAnnot.getTitle();

            // The annotation's PDF object number, narrowed to int, becomes the selection tag id;
            // drawNotes keeps the same kind of id current for notes.
            long longAnnotId = highlightAnnot.getSDFObj().getObjNum();
            ColorPt cp = highlightAnnot.getColorAsRGB();
            // Components in the range 0 to 1 are scaled to 0 to 255 with truncation, so 0.85 gives
            // 216, not 217.
            int red = (int) (255 * cp.get(0));
            int green = (int) (255 * cp.get(1));
            int blue = (int) (255 * cp.get(2));

            Color.rgb(red, green,
                    blue);

            // Two lowercase hex digits per channel: (255, 216, 0) gives "#ffd800".
            String hexColor = String.format("#%02x%02x%02x", red, green,
                    blue);

            te.begin(highlightAnnot.getPage());


            // The display text is whatever text the page has under the highlight.
            selectionItem.setSelectionDisplayText(te.getTextUnderAnnot(highlightAnnot));
            selectionItem.setPage(pageNo);
            selectionItem.setBookId(mBookId);
            selectionItem.setPageDisplayNo(pageNoString);
            selectionItem.setPageTag(pageNoString);
            selectionItem.setSelectionRange(x1 + "," + x2 + "," + y1 + "," + y2);
            selectionItem.setSelectionColor(hexColor);
            selectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
            selectionItem.setSelectionTagId((int) longAnnotId);
            selectionItem.setSelectionCreationDate(todaysDateString());
            // Only the plain-add branch sets the server id to 0; the delete and update branches
            // leave it at the new item's default.
            if (highLightDelete) {
                selectionItem.setUpdated(false);
                selectionItem.setStatus(0);
                highLightDelete = false;
            } else if (highLightUpdate) {
                selectionItem.setUpdated(false);
                selectionItem.setStatus(1);
                highLightUpdate = false;
            } else {
                selectionItem.setUpdated(false);
                selectionItem.setServerId(0);
                selectionItem.setStatus(1);
            }
            String pdfSelectionId;
            JSONObject selectionObj = parseXFDF(xfdfString);
            // The selection id is the current time in milliseconds, read by a separate call from
            // the creation date, so the two can differ by a millisecond.
            pdfSelectionId = todaysDateString();


            selectionItem.setPdfSelectionId(pdfSelectionId);
            selectionItem.setXfdf(xfdfString);

            System.out.println("delete annot: Created id = " + longAnnotId);
            // Every call, whatever the flags, passes a newly built item to the client; the status
            // is what tells a removal or update apart from a new highlight.
            Log.d("SoldeBex", "Highlight inserted - " + mClient.addPdfHighlightAnnotation(selectionItem));
        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as markHighlight for sticky notes, but display text, position and color come from
     * the XFDF through parseXFDFNote. If that parse returns null or lacks "contents", "x", "y" or
     * "color", getString throws, the exception is printed and nothing is stored. Unlike
     * markHighlight, the update branch here also sets server id 0.
     */
    private void markNote(String xfdfString, Annot annot) {

        try {
            EpubSelectionItem selectionItem = new EpubSelectionItem();
            selectionItems = mClient.getAllEpubSelectionsForBook(mBookId);

            Highlight highlightAnnot = new Highlight(annot);

            float pageNo = ((float) highlightAnnot.getPage().getIndex());
            String pageNoString = Integer.toString((int) pageNo);

            long longAnnotId = highlightAnnot.getSDFObj().getObjNum();
            JSONObject selectionObj = parseXFDFNote(xfdfString);
            selectionItem.setSelectionDisplayText(selectionObj.getString("contents"));
            selectionItem.setPage(pageNo);
            selectionItem.setBookId(mBookId);
            selectionItem.setPageDisplayNo(pageNoString);
            selectionItem.setPageTag(pageNoString);
            // Stored as "x,y" from the apref element, e.g. x "100.5" and y "700" give "100.5,700";
            // drawNotes splits this on the comma to place the note again.
            selectionItem.setSelectionRange(selectionObj.getString("x") + "," + selectionObj.getString("y"));
            // Kept in exactly the form the XFDF color attribute gives.
            selectionItem.setSelectionColor(selectionObj.getString("color"));
            selectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
            selectionItem.setSelectionTagId((int) longAnnotId);
            selectionItem.setSelectionCreationDate(todaysDateString());
            if (highLightDelete) {
                selectionItem.setUpdated(false);
                selectionItem.setStatus(0);
                highLightDelete = false;
            } else if (highLightUpdate) {
                selectionItem.setUpdated(false);
                selectionItem.setStatus(1);
                selectionItem.setServerId(0);
                highLightUpdate = false;
            } else {
                selectionItem.setUpdated(false);
                selectionItem.setServerId(0);
                selectionItem.setStatus(1);
            }
            String pdfSelectionId;
            pdfSelectionId = todaysDateString();


            selectionItem.setPdfSelectionId(pdfSelectionId);
            selectionItem.setXfdf(xfdfString);

            // Logs the client's result for the insert.
            Log.d("SoldeBex", "Note inserted - " + mClient.addPdfNotesAnnotation(selectionItem));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Current time in milliseconds since the epoch as a decimal string, not a formatted date;
     * items made within the same millisecond get equal values.
     */
    private String todaysDateString() {

        return "" + new Date().getTime();
    }

    /**
     * Copies the attributes of each highlight element of an XFDF string into a JSONObject. With
     * several elements, later ones overwrite the same keys, so the last one wins; an absent
     * attribute becomes an empty string, as DOM getAttribute returns. Any parse error is swallowed
     * and the object built so far, possibly empty, is returned.
     */
    private JSONObject parseXFDF(String xfdf){
        JSONObject parsedXfdf = new JSONObject();
        try {
            String xml = xfdf;
            InputStream is = new ByteArrayInputStream(xml.getBytes());

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);

            // normalize joins adjacent text nodes before the elements are read.
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("highlight");


            for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);


                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    parsedXfdf.put("color", eElement.getAttribute("color"));
                    parsedXfdf.put("opacity", eElement.getAttribute("opacity"));
                    parsedXfdf.put("creationdate", eElement.getAttribute("creationdate"));

                    parsedXfdf.put("flags", eElement.getAttribute("flags"));
                    parsedXfdf.put("date", eElement.getAttribute("date"));
                    parsedXfdf.put("name", eElement.getAttribute("name"));
                    parsedXfdf.put("page", eElement.getAttribute("page"));
                    parsedXfdf.put("coords", eElement.getAttribute("coords"));
                    parsedXfdf.put("rect", eElement.getAttribute("rect"));
                }
            }
        }catch (Exception ex){

        }
        return parsedXfdf;
    }

    /**
     * Like parseXFDF but reads text elements, then the x and y of apref elements and the text of
     * the first contents element. It returns null on any failure, including XFDF with no contents
     * element, where item(0) is null and getTextContent throws.
     */
    private JSONObject parseXFDFNote(String xfdf){
        try {
            String xml = xfdf;
            InputStream is = new ByteArrayInputStream(xml.getBytes());

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);

            doc.getDocumentElement().normalize();

            JSONObject parsedXfdf = new JSONObject();

            NodeList nList = doc.getElementsByTagName("text");


            for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);


                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    parsedXfdf.put("color", eElement.getAttribute("color"));
                    parsedXfdf.put("opacity", eElement.getAttribute("opacity"));
                    parsedXfdf.put("creationdate", eElement.getAttribute("creationdate"));

                    parsedXfdf.put("flags", eElement.getAttribute("flags"));
                    parsedXfdf.put("date", eElement.getAttribute("date"));
                    parsedXfdf.put("name", eElement.getAttribute("name"));
                    parsedXfdf.put("page", eElement.getAttribute("page"));
                    parsedXfdf.put("rect", eElement.getAttribute("rect"));
                }
            }

            NodeList aprefList = doc.getElementsByTagName("apref");
            for (int temp = 0; temp < aprefList.getLength(); temp++) {

                Node nNode = aprefList.item(temp);


                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // With several apref elements, the last one's x and y are kept.
                    parsedXfdf.put("y", eElement.getAttribute("y"));
                    parsedXfdf.put("x", eElement.getAttribute("x"));
                }
            }

            NodeList contentsList = doc.getElementsByTagName("contents");

            Node contentsNode = contentsList.item(0);

            // getTextContent joins all text below the element, so nested markup is flattened into
            // one string.
            String contents = contentsNode.getTextContent();

            parsedXfdf.put("contents", contents);


            return parsedXfdf;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the stored bookmark row whose page display number equals pageNumber, whatever its
     * status, and returns the first match or null. Stored forms "7", "Page 7" and "Page No 7" are
     * read as 7, and any value containing both "Page" and "Cover" counts as page 1. A non-numeric
     * pageNumber or stored number throws NumberFormatException to the caller.
     */
    private EpubSelectionItem isAlreadyBookmarkedTronMig(String pageNumber) {

        int pgNo = Integer.parseInt(pageNumber);

        List<EpubSelectionItem> bookmarks = mClient.getAllEpubBookmarks(mBookId);

        if(bookmarks.size()>0) {
            for (int i = 0;i < bookmarks.size(); i++) {
                EpubSelectionItem epubSelectionItem= bookmarks.get(i);
                final int type = epubSelectionItem.getSelectionType()
                        .intValue();

                if (type == EpubSelectionItem.SELECTION_TYPE_BOOKMARK) {
                    // the stored page may be a plain number or a label like "Page N" / "Page No N"
                    String strPageNo_pdf=epubSelectionItem.getPageDisplayNo();
                    String pageNumberBookmark=null;
                    // "Cover" is only looked for inside values that contain "Page"; a bare cover
                    // label goes to the plain-number branch.
                    if(strPageNo_pdf.contains("Page")) {
                        System.out.println("inside page block");
                        if(strPageNo_pdf.contains("Cover")) {
                            System.out.println("inside cover block");
                            pageNumberBookmark="1";
                        } else if(strPageNo_pdf.contains("No")) {
                            System.out.println("inside no block");
                            // Splitting "Page No 7" on "Page No " gives ["", "7"], so element 1 is
                            // the number; "Page 7" is handled the same way below.
                            pageNumberBookmark=strPageNo_pdf.split("Page No ")[1];
                        } else {
                            pageNumberBookmark=strPageNo_pdf.split("Page ")[1];
                        }
                    } else {
                        pageNumberBookmark=epubSelectionItem.getPageDisplayNo();
                    }
                    // Compared as integers, so a stored "07" matches page 7.
                    if(Integer.parseInt(pageNumberBookmark)==pgNo) {
                        return epubSelectionItem;
                    }
                }
            }
        }

        return null;

    }
    /**
     * Runs under the viewer's write lock. Link annotations are kept; other annotations are removed
     * at the same index because each removal shifts the remaining annotations down.
     */
    void removeAllAnnotations(final PDFViewCtrl pdfViewCtrl) throws PDFNetException {
        pdfViewCtrl.docLock(true, new PDFViewCtrl.LockRunnable() {
            @Override
            public void run() throws Exception {
                PageIterator itr = pdfViewCtrl.getDoc().getPageIterator();
                while (itr.hasNext()) {
                    Page page = itr.next();
                    int index = 0;
                    while (page.getNumAnnots() > index) {
                        if (page.getAnnot(index).getType() == Annot.e_Link) {
                            index++;
                        } else {
                            page.annotRemove(index);
                        }
                    }
                }
                // Redraws once, after every page has been stripped.
                pdfViewCtrl.update(true);
            }
        });
    }


    /**
     * Rebuilds the viewer's bookmark list from stored bookmark rows with status above 0. Keys are
     * zero-based page indices and values "Page N": a stored "5" becomes key "4" with "Page 5". Two
     * rows for one page share a key, so one entry results, and with no rows "{}" is imported. The
     * display number must be a plain integer here; any other form throws, is printed, and nothing
     * is imported.
     */
    private void mergeBookMarks(PDFViewCtrl pdfViewCtrl) {

        List<EpubSelectionItem> bookmarks = mClient.getAllEpubBookmarks(mBookId);

        String bookmarkDump = "{}";

        try {
            if (bookmarks.size() > 0) {
                JSONObject bookmarkJSON = new JSONObject();
                for (int i = 0; i < bookmarks.size(); i++) {
                    EpubSelectionItem bookmark = bookmarks.get(i);
                    final int type = bookmark.getSelectionType()
                            .intValue();
                    if (type == EpubSelectionItem.SELECTION_TYPE_BOOKMARK && bookmark.getStatus() > 0) {
                        int pageNumber = Integer.parseInt(bookmark.getPageDisplayNo());
                        Log.d("BookMark", " -  " + pageNumber);
                        bookmarkJSON.put(String.valueOf(pageNumber - 1), "Page " + pageNumber);
                    }
                }
                Log.d("BookMark", " -  " + bookmarkJSON.toString());
                bookmarkDump = bookmarkJSON.toString();
            }

            BookmarkManager.importPdfBookmarks(pdfViewCtrl, bookmarkDump);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws each stored note row with status above 0 as a sticky note with a popup at its stored
     * point, then makes the matching table row carry the new annotation's object number when it
     * differs from the stored tag id. Rows at status 0 are only logged. If Text.create returns
     * null, the method returns and later notes are not drawn.
     */
    private void drawNotes(PDFViewCtrl pdfViewCtrl) {
        List<EpubSelectionItem> notes = mClient.getAllPdfNotesUpdate(mBookId);
        for (int i = 0; notes != null && i < notes.size(); i++) {

            EpubSelectionItem epubPrevSelectionItem = notes.get(i);
            EpubSelectionItem epubSelectionItem = null;
            // A pdfSelectionId of "0" switches the lookup of the row to update from the pdf
            // selection id to the selection id.
            if (!(epubPrevSelectionItem.getPdfSelectionId().equals(String
                    .valueOf(0))) && !(epubPrevSelectionItem.getPdfSelectionId().equals(null))) {

                epubSelectionItem = mClient.getItemPdfSelectionIdfromTable(epubPrevSelectionItem.getPdfSelectionId());

            } else {
                epubSelectionItem = mClient.getPDFNotesSelectionIdFromTable(epubPrevSelectionItem.getSelectionId());
            }

            final int type = epubPrevSelectionItem.getSelectionType()
                    .intValue();
            if (type == EpubSelectionItem.SELECTION_TYPE_NOTE) {
                if(epubPrevSelectionItem.getStatus()>0) {
                    // The display number is used directly as the page number for getPage.
                    int page=Integer.parseInt(epubPrevSelectionItem.getPageDisplayNo());

                    String range=epubPrevSelectionItem.getSelectionRange();

                    // Splits the "x,y" range that markNote stores; a leading "(" is stripped from
                    // x, so "(100.5, 700" gives x "100.5" and y "700". These parses sit outside
                    // the try below, so a malformed range throws out of drawNotes and the
                    // remaining notes are skipped.
                    String[] rangeValues=range.split(",");

                    String x = rangeValues[0].trim();


                    if(x.contains("(")){
                        x = x.replace("(", "").trim();
                    }


                    String y = rangeValues[1].trim();

                    // Parsed as float and then widened, so coordinates keep only float precision.
                    double pointx = Float.parseFloat(x);
                    double pointy = Float.parseFloat(y);
                    try {
                        // The popup rectangle has one corner at the note point and the other at
                        // (0, 0).
                        Rect rect = new Rect(pointx, pointy, 0, 0);
                        Point pos = new Point(pointx, pointy);
                        Text annot = Text.create(pdfViewCtrl.getDoc(), pos);
                        if (annot == null)
                            return;
                        Page page1 = pdfViewCtrl.getDoc().getPage(page);
                        annot.setIcon(0);
                        // Three-component RGB color with red 1, green 1 and blue 0.
                        annot.setColor(new ColorPt(1, 1, 0), 3);
                        annot.setContents(epubPrevSelectionItem.getSelectionDisplayText());

                        Popup popup=Popup.create(pdfViewCtrl.getDoc(),rect);
                        long oldAnnotID = epubPrevSelectionItem.getSelectionTagId();

                        // Parent and popup are linked both ways, and both are pushed onto the page
                        // below.
                        popup.setParent(annot);
                        popup.setContents(epubPrevSelectionItem.getSelectionDisplayText());
                        annot.setPopup(popup);

                        page1.annotPushBack(annot);
                        page1.annotPushBack(popup);
                        annot.refreshAppearance();
                        // Object number after the push; it can differ from the tag id stored for
                        // this note.
                        long newAnnotID = annot.getSDFObj().getObjNum();
                        Log.e("PDFreader", "annotID:" + newAnnotID);

                        // Updates only when a table row was found and the id changed, so the
                        // stored row carries the id of the annotation now on the page.
                        if(epubSelectionItem!=null && newAnnotID!=oldAnnotID){
                            epubSelectionItem.setSelectionTagId((int) newAnnotID);
                            mClient.updatePDFNotesAnnotations(epubSelectionItem, epubPrevSelectionItem.getSelectionId());
                        }

                        // Redraws only the area of this annotation on its page.
                        pdfViewCtrl.update(annot, page);
                    } catch (PDFNetException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Waits for rendering to finish before the next note is drawn.
                    pdfViewCtrl.waitForRendering();
                } else {
                    Log.d("SoldeBexReaderActivity", "make notes status zero ");
                }
            }
        }
    }

    /**
     * Merges stored highlights into the document as XFDF, leaving out rows with no server id and
     * removed ones (status 0), which stay stored until the sync tells the server.
     * xfdfHighlights also receives server highlights from SyncOnlineHighlights, and only those
     * that arrived before this runs are merged. Identical XFDF strings are held once, so a
     * highlight present in both sources is merged once.
     */
    private void mergeAnnotations(PDFDoc doc) {
        try {
            List<EpubSelectionItem> allHighLightItems = mClient.getAllPdfHighLightForBook(mBookId);
            for(int i=0;i<allHighLightItems.size();i++){
                EpubSelectionItem highLightItem=allHighLightItems.get(i);


                if(highLightItem.getServerId()!=null && highLightItem.getStatus()>0){
                    xfdfHighlights.add(highLightItem.getXfdf());
                }else {
                    Log.d("Highlight", ""+highLightItem.getServerId());
                }

            }
            if(!xfdfHighlights.isEmpty()){
                for (String xfdf:xfdfHighlights) {
                    // A HashSet has no fixed order, so merges run in arbitrary order; an exception
                    // from any merge stops the rest and is printed below.
                    doc.fdfMerge(FDFDoc.createFromXFDF(xfdf));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Each pause starts a new sync, so changes made while reading are pushed, for instance
            // when the nav button finishes the activity.
            syncAnnotations = new SyncAnnotations();
            syncAnnotations.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Opens a downloaded PDF as the bookshelf does: login levels other than "1" with the
     * pending-download key, level "1" with the book's decrypted key.
     */
    public static void openDownloaded(Context context, ServiceClient client, String bookId, String filePath, String keyString) {
        String loginLevel = client.getSetting().get("loginlevel");
        Intent intent = new Intent(context, SoldeBexActivity.class);
        intent.putExtra("filePath", filePath);
        // A null login level takes the decrypt branch, the same as "1". That branch needs the book
        // to have a bookshelf row, whose encrypted key is decrypted before it goes into the
        // intent.
        intent.putExtra("password", loginLevel != null && !loginLevel.equals("1") ? keyString
                : DecryptionTool.decryptRetailUserString(
                StorageFactory.getInstance(context).getStorage().getBookshelfItem(bookId).getEncKey()));
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldebex);
        mClient = BookstoreClient.getInstance(SoldeBexActivity.this);

        Uri uri = null;
        String password = "";

        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                String filePath = intent.getStringExtra("filePath");
                // Null when the extra is absent.
                password = intent.getStringExtra("password");
                mBookId = intent.getStringExtra("bookId");

                // A missing file only raises an alert, and the code still goes on to open the
                // path. A null filePath throws here, and the catch leaves uri null and mBookItem
                // unloaded.
                if(!new File(filePath).exists()){
                    showAlert("Something went wrong! Please delete and try to re-download the book.");
                }

                uri = Uri.parse(filePath);
            }
            // Inside the same try, so it is skipped when reading the intent fails.
            mBookItem = mClient.getBookItemFromBooksTable(mBookId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Both tasks go to the thread pool, so they do not wait for tasks on the default serial
            // executor; the client runs their PDF syncs one at a time.
            new SyncOnlineHighlights().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Pushes any offline changes as the book opens, alongside the highlight fetch above.
            syncAnnotations = new SyncAnnotations();
            syncAnnotations.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // here "this" is an activity
        mPdfViewCtrlTabHostFragment2 = addViewerFragment(R.id.fragment_container, this, uri, password);
        // onTabDocumentLoaded does the real work; the other callbacks log, do nothing or refuse.
        mPdfViewCtrlTabHostFragment2.addHostListener(new PdfViewCtrlTabHostFragment2.TabHostListener() {
            @Override
            public void onTabHostShown() {

            }

            @Override
            public void onTabHostHidden() {

            }

            @Override
            public void onLastTabClosed() {

            }

            @Override
            public void onNavButtonPressed() {
                Log.d("SoldeBex", "onNavButtonPressed");
                // Finishing the activity passes through onPause, which starts another sync.
                SoldeBexActivity.this.finish();
            }

            @Override
            public void onShowFileInFolder(String currentTag, String tag, int source) {

            }

            @Override
            public boolean canShowFileInFolder() {
                return false;
            }

            @Override
            public boolean canShowFileCloseSnackbar() {
                return false;
            }

            @Override
            public boolean canRecreateActivity() {
                return false;
            }

            @Override
            public void onTabChanged(String tag) {
                Log.d("SoldeBex", tag);
            }

            @Override
            public void onTabDocumentLoaded(String tag) {
                // The order matters: stripping first keeps annotations saved in the file from
                // showing beside the stored copies merged and drawn next; bookmarks are imported
                // from the store; notes are drawn last. An exception in any step skips the steps
                // after it, but the listeners below are still registered.
                if (mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment() != null) {
                    try {

                        PDFViewCtrl pdfViewCtrl = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl();
                        PDFDoc pdfDoc = pdfViewCtrl.getDoc();

                        removeAllAnnotations(pdfViewCtrl);

                        mergeAnnotations(pdfDoc);

                        mergeBookMarks(pdfViewCtrl);

                        drawNotes(pdfViewCtrl);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listeners are registered only after the stored data has been placed in
                    // the document.
                    ToolManager toolManager = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getToolManager();
                    toolManager.addAnnotationModificationListener(SoldeBexActivity.this);
                    toolManager.addPdfDocModificationListener(SoldeBexActivity.this);
                    toolManager.setQuickMenuListener(SoldeBexActivity.this);

                }
            }

            @Override
            public void onTabPaused(FileInfo tabInfo, boolean isPdfLoaded) {

            }

            @Override
            public boolean onOpenDocError() {
                return false;
            }

            @Override
            public void onJumpToSdCardFolder() {

            }

            @Override
            public void onExitSearchMode() {

            }

            @Override
            public void onStartSearchMode() {

            }

            @Override
            public boolean onToolbarPrepareOptionsMenu(Menu menu) {

                return false;
            }

            @Override
            public boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                try {
                    // If any of these items is absent, findItem returns null, the setter throws,
                    // and false is returned.
                    MenuItem print=menu.findItem(R.id.print);
                    MenuItem settings = menu.findItem(R.id.action_settings);
                    MenuItem viewMode = menu.findItem(R.id.view_mode);
                    print.setVisible(false);
                    settings.setVisible(false);
                    viewMode.setVisible(true);
                return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } return false;
            }

            @Override
            public boolean onToolbarOptionsItemSelected(MenuItem item) {

                try {
                    // Dispatches on the item id; false is returned in every case.
                    if (item.getItemId() == R.id.action_settings) {
                        showCitationPopUp();

                    } else if(item.getItemId() ==R.id.view_mode){
                        showViewModePopUp();
                    } else if (item.getItemId() ==R.id.print) {
                        showPrintPopUp();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


    }

    /**
     * Builds the viewer: a tool manager with most creation tools disabled (text highlighting is
     * not among them) and undo, redo and annotation copying off, then a config that hides the
     * viewer's own share, print, save-copy and page-editing options, so printing goes through
     * showPrintPopUp. The tab host is built from the file Uri and password with a custom menu and
     * placed in containerId.
     */
    public PdfViewCtrlTabHostFragment2 addViewerFragment(@IdRes int containerId, @NonNull AppCompatActivity activity, @NonNull Uri fileUri, @Nullable String password) {
        // Create custom toolbar and view settings
        ToolManagerBuilder toolManagerBuilder = ToolManagerBuilder.from().disableToolModes(
                ToolManager.ToolMode.AREA_MEASURE_CREATE,
                ToolManager.ToolMode.ARROW_CREATE,
                ToolManager.ToolMode.CALLOUT_CREATE,
                ToolManager.ToolMode.CLOUD_CREATE,
                ToolManager.ToolMode.DIGITAL_SIGNATURE,
                ToolManager.ToolMode.FILE_ATTACHMENT_CREATE,
                ToolManager.ToolMode.FORM_FILL,
                ToolManager.ToolMode.FORM_CHECKBOX_CREATE,
                ToolManager.ToolMode.FORM_SIGNATURE_CREATE,
                ToolManager.ToolMode.FORM_TEXT_FIELD_CREATE,
                ToolManager.ToolMode.FORM_RADIO_GROUP_CREATE,
                ToolManager.ToolMode.FORM_COMBO_BOX_CREATE,
                ToolManager.ToolMode.FORM_LIST_BOX_CREATE,
                ToolManager.ToolMode.FREE_HIGHLIGHTER,
                ToolManager.ToolMode.INK_CREATE,
                ToolManager.ToolMode.INK_ERASER,
                ToolManager.ToolMode.LINE_CREATE,
                ToolManager.ToolMode.LINK_ACTION,
                ToolManager.ToolMode.OVAL_CREATE,
                ToolManager.ToolMode.PAN,
                ToolManager.ToolMode.POLYGON_CREATE,
                ToolManager.ToolMode.POLYLINE_CREATE,
                ToolManager.ToolMode.PERIMETER_MEASURE_CREATE,
                ToolManager.ToolMode.RECT_LINK,
                ToolManager.ToolMode.RECT_CREATE,
                ToolManager.ToolMode.RECT_REDACTION,
                ToolManager.ToolMode.RICH_MEDIA,
                ToolManager.ToolMode.RULER_CREATE,
                ToolManager.ToolMode.RUBBER_STAMPER,
                ToolManager.ToolMode.SIGNATURE,
                ToolManager.ToolMode.SOUND_CREATE,
                ToolManager.ToolMode.STAMPER,
                ToolManager.ToolMode.TEXT_CREATE,
                ToolManager.ToolMode.TEXT_LINK_CREATE,
                ToolManager.ToolMode.TEXT_UNDERLINE,
                ToolManager.ToolMode.TEXT_STRIKEOUT,
                ToolManager.ToolMode.TEXT_SQUIGGLY,
                ToolManager.ToolMode.TEXT_REDACTION,
                ToolManager.ToolMode.ANNOT_EDIT_ADVANCED_SHAPE,
                ToolManager.ToolMode.RECT_AREA_MEASURE_CREATE,
                ToolManager.ToolMode.RULER_CREATE)
                .setShowUndoRedo(false)
                .setCopyAnnot(false);

        // The preset sticky-note bar is hidden while the toolbar from buildNotesToolbar adds ink
        // and sticky-note buttons.
        ViewerConfig config = new ViewerConfig.Builder()
                .multiTabEnabled(false)
                .showShareOption(false)
                .showPrintOption(false)
                .showFileAttachmentOption(false)
                .showEditPagesOption(false)
                .thumbnailViewEditingEnabled(false)
                .outlineListEditingEnabled(false)
                .showSaveCopyOption(false)
                .showCropOption(false)
                .useSupportActionBar(false)
                .annotationsListEditingEnabled(false)
                .showOpenFileOption(true)
                .showOpenUrlOption(true)
                .toolManagerBuilder(toolManagerBuilder)
                .showFormToolbarOption(false)
                .showViewLayersToolbarOption(false)
                .showCloseTabOption(false)
                .showEditMenuOption(false)
                .showReflowOption(false)
                .showAnnotationToolbarOption(false)
                .toolbarTitle("")
                .tabletLayoutEnabled(false)
                .pageNumberIndicatorPosition(2)
                .userBookmarksListEditingMode(6)
                .hideViewModeItems(new ViewModePickerDialogFragment.ViewModePickerItems[]{ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_REFLOW, ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_FACING_COVER, ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_ROTATION, ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_USERCROP})
                .addToolbarBuilder(buildNotesToolbar())
                .hidePresetBars(new ToolbarButtonType[]{ToolbarButtonType.STICKY_NOTE})
                .build();


        PdfViewCtrlTabHostFragment2 ctrlTabHostFragment = null;
        ctrlTabHostFragment = ViewerBuilder2.withUri(fileUri, password)
                .usingConfig(config)
                .usingCustomToolbar(new int [] {
                        R.menu.customized_menuitems})
                .build(activity);

        //noinspection ConstantConditions
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, ctrlTabHostFragment)
                .commit();
        // The commit above only schedules the transaction, so the fragment is attached later;
        // onCreate can still add its host listener to the returned object at once.
        return ctrlTabHostFragment;
    }

    /**
     * Notes toolbar tagged NOTES_TOOLBAR_TAG with one ink button and one sticky-note button.
     */
    private AnnotationToolbarBuilder buildNotesToolbar() {

        return AnnotationToolbarBuilder.withTag(NOTES_TOOLBAR_TAG)
                .setToolbarName("Notes Toolbar")
                .addToolButton(ToolbarButtonType.INK, 1)
                .addToolButton(ToolbarButtonType.STICKY_NOTE, 2);
    }



    /**
     * True when the active network is connected or still connecting; no active network, or any
     * exception, gives false.
     */
    boolean isOnline() {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) this
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Non-cancelable error dialog with one OK button; show does not block, so the caller carries
     * on while it is displayed.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_dialog_alert).setMessage(message)
                .setTitle("Error")
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void annotationsCouldNotBeAdded(String s) {

    }

    /**
     * Extracts the XFDF of all added annotations into one string, but classifies by the first key
     * only: with two annotations both land in the XFDF, and the row takes the first one's type,
     * page and id. Only highlights and text notes are stored. An empty map makes get(0) throw,
     * which is caught below.
     */
    @Override
    public void onAnnotationsAdded(Map<Annot, Integer> map) {

        try {
            PDFDoc doc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();
            List<Annot> annotList = new ArrayList<>(map.keySet());
            String strNewXFDFData = doc.fdfExtract(annotList, null, null).saveAsXFDF();
            Log.d("SoldeBex", strNewXFDFData);
            Annot annot = annotList.get(0);
            if (annot.getType() == Annot.e_Highlight) {
                Log.d("SoldeBex", "Highlight added");
                markHighlight(strNewXFDFData, annot);
            } else if (annot.getType() == Annot.e_Text) {
                Log.d("SoldeBex", "Note added - onAnnotationsAdded");
                markNote(strNewXFDFData, annotList.get(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onAnnotationsPreModify(Map<Annot, Integer> map) {
        Log.d("SoldeBex", "On Annotation pre modified");
    }

    /**
     * Runs before the annotation leaves the page, so its page, rect and text can still be read.
     * Setting the delete flag first makes markHighlight or markNote write status 0.
     */
    @Override
    public void onAnnotationsPreRemove(Map<Annot, Integer> map) {
        Log.d("SoldeBex", "Annotation deleted - ");

        highLightDelete = true;

        try {
            PDFDoc doc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();
            List<Annot> annotList = new ArrayList<>(map.keySet());
            String strNewXFDFData = doc.fdfExtract(annotList, null, null).saveAsXFDF();
            Log.d("SoldeBex", strNewXFDFData);
            Annot annot = annotList.get(0);
            if (annot.getType() == Annot.e_Highlight) {
                Log.d("SoldeBex", "Highlight added");
                markHighlight(strNewXFDFData, annot);
            } else if (annot.getType() == Annot.e_Text) {
                Log.d("SoldeBex", "Note added - onAnnotationsPreRemove");
                markNote(strNewXFDFData, annot);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared again in case neither mark method ran, e.g. for another annotation type, so a
        // later add is not stored as a removal.
        highLightDelete = false;
    }

    @Override
    public void onAnnotationsModified(Map<Annot, Integer> map, Bundle bundle) {
        Log.d("SoldeBex", "On Annotation modified");
        // Makes the next mark call write status 1 as an update.
        highLightUpdate = true;
        try {
            PDFDoc doc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();
            List<Annot> annotList = new ArrayList<>(map.keySet());
            String strNewXFDFData = doc.fdfExtract(annotList, null, null).saveAsXFDF();
            Log.d("SoldeBex", strNewXFDFData);
            Annot annot = annotList.get(0);
            if (annot.getType() == Annot.e_Highlight) {
                Log.d("SoldeBex", "Highlight update");
                markHighlight(strNewXFDFData, annotList.get(0));
            } else if (annot.getType() == Annot.e_Text) {
                Log.d("SoldeBex", "Note added - onAnnotationsModified");
                markNote(strNewXFDFData, annotList.get(0));
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        // Only PDFNetException is caught above; a runtime exception, e.g. from an empty map,
        // leaves the method before this reset, and highLightUpdate stays set.
        highLightUpdate = false;
    }

    @Override
    public void onAnnotationsRemoved(Map<Annot, Integer> map) {
        // The store was already written in onAnnotationsPreRemove; this only logs.
        Log.d("SoldeBex", "Annotation deleted - ");
    }

    @Override
    public void onAnnotationsRemovedOnPage(int i) {

    }

    @Override
    public void onAllAnnotationsRemoved() {

    }

    @Override
    public void onAnnotationAction() {

    }

    @Override
    public void onPagesAdded(List<Integer> list) {

    }

    @Override
    public void onPagesCropped() {

    }

    @Override
    public void onPagesDeleted(List<Integer> list) {

    }

    @Override
    public void onPagesMoved(List<Integer> list, int i, int i1) {

    }

    @Override
    public void onPageMoved(int i, int i1) {

    }

    @Override
    public void onPagesRotated(List<Integer> list) {

    }

    @Override
    public boolean checkTabConversionAndAlert(int fileType, boolean requestRecreate) {
        return false;
    }

    @Override
    public void onPageLabelsChanged() {

    }

    @Override
    public void onViewModePickerDialogFragmentDismiss() {

    }

    @Override
    public void onViewModeSelected(String viewMode) {
        try {
            // The name must match a PageViewMode constant; any other string throws and is caught.
            PdfViewCtrlSettingsManager.setPageViewMode(mContext, PDFViewCtrl.PageViewMode.valueOf(viewMode));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onReflowZoomInOut(boolean b) {
        return 0;
    }

    @Override
    public boolean onViewModeColorSelected(int mode) {

        try {
            // Saves the color mode only and returns false.
            PdfViewCtrlSettingsManager.setColorMode(SoldeBexActivity.this, mode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onCustomColorModeSelected(int i, int i1) {
        return false;
    }

    /**
     * Removes search, share, flatten and duplicate items from every row of the quick menu. For a
     * text note a new item with the copy id is added to the same list, which is passed to
     * removeMenuEntries a second time along with the items already removed.
     */
    @Override
    public boolean onShowQuickMenu(QuickMenu quickMenu, @Nullable Annot annot) {
        try {
            // collect the quick menu items that must not be offered
            ArrayList<QuickMenuItem> quickMenuRemovalItems = new ArrayList<>();
            checkQuickMenu(quickMenu.getFirstRowMenuItems(), quickMenuRemovalItems, R.id.qm_search);
            checkQuickMenu(quickMenu.getFirstRowMenuItems(), quickMenuRemovalItems, R.id.qm_share);

            checkQuickMenu(quickMenu.getSecondRowMenuItems(), quickMenuRemovalItems, R.id.qm_search);
            checkQuickMenu(quickMenu.getSecondRowMenuItems(), quickMenuRemovalItems, R.id.qm_share);

            checkQuickMenu(quickMenu.getOverflowMenuItems(), quickMenuRemovalItems, R.id.qm_search);
            checkQuickMenu(quickMenu.getOverflowMenuItems(), quickMenuRemovalItems, R.id.qm_share);

            checkQuickMenu(quickMenu.getFirstRowMenuItems(), quickMenuRemovalItems, R.id.qm_flatten);
            checkQuickMenu(quickMenu.getSecondRowMenuItems(), quickMenuRemovalItems, R.id.qm_flatten);
            checkQuickMenu(quickMenu.getOverflowMenuItems(), quickMenuRemovalItems, R.id.qm_flatten);

            checkQuickMenu(quickMenu.getFirstRowMenuItems(), quickMenuRemovalItems, R.id.qm_duplicate);
            checkQuickMenu(quickMenu.getSecondRowMenuItems(), quickMenuRemovalItems, R.id.qm_duplicate);
            checkQuickMenu(quickMenu.getOverflowMenuItems(), quickMenuRemovalItems, R.id.qm_duplicate);
            quickMenu.removeMenuEntries(quickMenuRemovalItems);

            if (annot != null) {
                if(annot.getType()==Annot.e_Text){
                    quickMenuRemovalItems.add(new QuickMenuItem(mContext, R.id.qm_copy, 0));
                }

                quickMenu.removeMenuEntries(quickMenuRemovalItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onQuickMenuShown() {
    }

    @Override
    public void onQuickMenuDismissed() {
    }
    /**
     * Appends every item in items whose id equals menuId, so repeated ids are all collected.
     */
    private void checkQuickMenu(
        List<QuickMenuItem> items, List<QuickMenuItem> mQuickMenuRemovalItems, int menuId) {

        for (
            QuickMenuItem item : items) {
                    if(item.getItemId()==menuId){
                        mQuickMenuRemovalItems.add(item);
                    }
        }

    }
    /**
     * Chooses by the item's displayed text, so the checks depend on the labels "Share", "Copy" and
     * "Search". Share is refused with a toast and returns true; every other path returns false.
     * Copying is capped per book: the client's running total plus the selection's length must stay
     * within the client's limit.
     */
    @Override
    public boolean onQuickMenuClicked(QuickMenuItem menuItem) {
        Log.d("SoldeBex", "Quick menu clicked - " + menuItem.getText());
        Log.d("SoldeBex", "Quick menu clicked - " + menuItem.getItemId());
        if(menuItem.getText().equals("Share")){
            Toast.makeText(mContext, "Sorry, Share feature is disabled!", Toast.LENGTH_SHORT).show();
            return true;
        } else if (menuItem.getText().equals("Copy")) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            int copyLimit = mClient.getCopyLimit();
            int copyLength=0;
                copyLength += mClient.getCopyLengthForBook(mBookId);


            // Worked case: limit 500, already 480. A 20-character selection makes 500, which is
            // recorded and kept on the clipboard; a 30-character one makes 510, so the clipboard
            // is cleared and the copy refused. At 500 or more before the copy, the selection is
            // not read at all.
            if (copyLength < copyLimit) {
                PDFViewCtrl pdfViewCtrl = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl();
                // Only the selection on the current page is read, and its HTML is turned into
                // plain text.
                final String text = Html.fromHtml(pdfViewCtrl.getSelection(pdfViewCtrl.getCurrentPage()).getAsHtml()).toString();

                ClipData clip = ClipData.newPlainText(null, text);
                (cm).setPrimaryClip(clip);
                Log.d("Copy", "Text length is - " + text.length());

                copyLength += text.length();
                Log.d("Copy", "Total copied length is - " + copyLength);
                // Zero only when nothing was copied before and the selection is empty.
                if(copyLength==0) {
                    return  false;
                } else if (copyLength <= copyLimit) {
                    // The new running total is passed, not the length of this copy.
                    mClient.bookCopy(mBookId,
                        "PDF",
                        copyLength);
                    Toast.makeText(SoldeBexActivity.this, "Copied!", Toast.LENGTH_LONG).show();
                } else {
                    // The text was already placed on the clipboard above, so it is cleared here.
                    cm.setText(null);
                    Toast.makeText(SoldeBexActivity.this, "Sorry, Maximum copy limit exceeded!", Toast.LENGTH_LONG).show();
                }
            } else {
                cm.setText(null);
                Toast.makeText(SoldeBexActivity.this, "Sorry, Maximum copy limit exceeded!", Toast.LENGTH_LONG).show();
            }
        } else if (menuItem.getText().equals("Search")) {
        }
        return false;
    }

    /**
     * Works out the single change by comparing the viewer's bookmarks with the stored ones that
     * are not removed (status above 0). Viewer keys are zero-based page indices, so stored display
     * numbers are shifted down by one to match. A stored page missing from the viewer means a
     * removal; otherwise a viewer page missing from the store means an addition. Either way
     * addNewBookmark toggles that page, and only the first difference is handled.
     */
    @Override
    public void onBookmarkModified(@NonNull List<UserBookmarkItem> itemList) {
        try {
        final PDFViewCtrl pdfViewCtrl = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl();
        PDFDoc doc = pdfViewCtrl.getDoc();
        // JSON whose keys are the viewer's zero-based page indices.
        String bookmarks = BookmarkManager.exportPdfBookmarks(doc);

        List<EpubSelectionItem> bookmarksItems = mClient.getAllEpubBookmarks(mBookId);
        List<String> allPageDisplayNo = new ArrayList<>();
        for (EpubSelectionItem bookmark:bookmarksItems){
            // Stored one-based numbers are shifted to the viewer's zero-based keys; a display
            // number that is not a plain integer throws NumberFormatException, which neither catch
            // below handles.
            if (bookmark.getStatus() > 0)
                allPageDisplayNo.add("" + (Integer.parseInt(bookmark.getPageDisplayNo()) - 1));
            Log.d("BookMark From DB - ", bookmark.getPageDisplayNo());
        }

            try {
                // compare the viewer's bookmarks with the stored ones to find the added or removed page
                JSONObject jsonObject = new JSONObject(bookmarks);
                Iterator<String> keysItr = jsonObject.keys();
                List<Integer> bookmakResultList = new ArrayList<>();
                List<String> bookmakResultStr = new ArrayList<>();
                Log.d("BookMark", "------------------------------");

                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    Log.d("BookMark", key + " - " + jsonObject.get(key));
                    bookmakResultList.add(Integer.parseInt(key));
                    bookmakResultStr.add(key);
                }

                List<String> commonPages = new ArrayList<>();

                for (String pageKey : bookmakResultStr) {
                    if (allPageDisplayNo.contains(pageKey)) {
                        // remove with a String argument removes by equality, not by index.
                        allPageDisplayNo.remove(pageKey);
                        commonPages.add(pageKey);
                    }
                }

                // Iterates commonPages rather than bookmakResultStr, so removing from
                // bookmakResultStr does not disturb the loop.
                for (String pageKey : commonPages) {
                    if (bookmakResultStr.contains(pageKey))
                        bookmakResultStr.remove(pageKey);
                }

                // Example: stored pages 3 and 5 give "2" and "4"; viewer keys "2", "4", "6" leave
                // allPageDisplayNo empty and bookmakResultStr holding "6", so page 7 is added.
                // With viewer key "2" only, "4" remains, so page 5 is toggled off.
                boolean isDelete = false;

                if (!allPageDisplayNo.isEmpty()) {
                    Log.d("BookMark", "Delete Bookmark - " + (Integer.parseInt(allPageDisplayNo.get(0)) + 1));
                    isDelete = true;
                } else {
                    isDelete = false;
                }

                if (isDelete) {
                    if (!allPageDisplayNo.isEmpty()) {
                        int page = Integer.parseInt(allPageDisplayNo.get(0));
                        // Converts the index back to a one-based page for addNewBookmark.
                        addNewBookmark(page + 1);
                    }
                } else {
                    if (!bookmakResultStr.isEmpty()) {
                        int page = Integer.parseInt(bookmakResultStr.get(0));
                        addNewBookmark(page + 1);
                    }
                }

        } catch (JSONException err) {
                Log.d("Error", err.toString());
            }
        Log.d("SoldeBex", bookmarks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a print job for an already prepared document. The background part only posts the job
     * start to the main thread and waits about a second; doInBackground returns null in every
     * case, so onPostExecute takes the logging branch.
     */
    public class PrintPdfCheckedTask extends AsyncTask<String, String, Exception> {

        /**
         * The watermarked copy saved to the cache by the print popup.
         */
        PDFDoc docToPrint;

        public PrintPdfCheckedTask(PDFDoc docToPrint) {

            this.docToPrint = docToPrint;
        }

        @Override
        protected Exception doInBackground(String... params) {
            publishProgress("print...");
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The app name becomes the print job's name.
                            Print.startPrintJob(SoldeBexActivity.this, getResources().getString(R.string.app_name), docToPrint, 2, showPrintDialog);
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i != 2; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {


            super.onPostExecute(result);
            if (result != null) {
                Toast.makeText(mContext, R.string.error_printing_file, Toast.LENGTH_SHORT).show();
            } else {
                Log.d("SoldeBex", "kel print result null");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends the print status through offlinePrintPdf in the background; an error is only logged,
     * and the task then waits about a second.
     */
    public class PrintPdfAsycTask extends AsyncTask<String, String, Exception> {

        @Override
        protected Exception doInBackground(String... params) {
            publishProgress("print...");
            try {
                mClient.offlinePrintPdf(mBookItem, mBookId);
            } catch (Exception e) {
                Log.e("soldebexReader=", e.toString());
            }
            for (int i = 0; i != 2; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows the print popup. The allowance comes from the stored print configuration, and a null
     * range or one containing "Null" ends with a not-supported toast. The print button validates
     * the entered pages and prints them on one of three paths, each copying the pages into a cache
     * file, watermarking it and starting a PrintPdfCheckedTask. Any exception dismisses the popup.
     */
    private void showPrintPopUp() {
        PopupWindow popupWindow = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupPrint = inflater.inflate(R.layout.printpopup, null);
            final PopupWindow popup = new PopupWindow(popupPrint,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow = popup;
            popup.showAtLocation(popupPrint, Gravity.CENTER, 0, 0);

            TextView pagePrintCountTextView = (TextView) popupPrint.findViewById(R.id.tv_print_count_msg);
            TextView printedPagesCountTextView = (TextView) popupPrint.findViewById(R.id.printed_pages);
            EditText edtStartPage= (EditText) popupPrint.findViewById(R.id.start_page);
            EditText edtEndPage= (EditText) popupPrint.findViewById(R.id.end_page);
            TextView printMsg=(TextView)popupPrint.findViewById(R.id.print_error_msg);

            PrintConfigurationItem printConfig = mClient.getPrintDetail(mBookId);

            int currentPage=mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getCurrentPage();

            String pageRange = printConfig.getPageRange();
            String distinctPageNumbers = printConfig.getPagesPrinted();
            if(pageRange!=null && !pageRange.contains("Null")) {
                int previousRangeStartPage=0;
                int previousRangeEndPage=0;
                int count = 0;
                String page=null;
                Log.d("pageRange", "pageRange" + pageRange);
                // A range without "-" is read as a number; an empty range leaves count 0, and a
                // "start-end" range is read later for RANGE.
                if(!pageRange.isEmpty() && !pageRange.contains("-")) {
                    count = Integer.parseInt(pageRange);
                }

                    switch (printConfig.getPageRangeType()) {
                        case "ALL":
                            // ALL allows every page of the document.
                            count = (mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc().getPageCount());
                            break;
                        case "PERCENTAGE":
                            int totalPages = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc().getPageCount();
                            // Integer percentage of the page count: 250 pages at 10 gives 25.
                            count = (totalPages * count) / 100;
                            break;
                        case "PAGES":
                            break;
                        case "RANGE":
                            count = 0;
                            String pageRangeText = printConfig.getPageRange();
                            // A stored "10-40" gives start 10 and end 40; count stays 0 because
                            // the range check replaces the count check.
                            Matcher m = Pattern.compile("(-?\\d+)\\s*-\\s*(-?\\d+)").matcher(pageRangeText);
                                // the allowed range is stored as "start-end"
                                if (m.find( )) {
                                    String startTemp = m.group(1);
                                    String endTemp = m.group(2);
                                    System.out.print(startTemp + " " + endTemp);
                                    previousRangeStartPage = Integer.parseInt(startTemp);
                                    previousRangeEndPage = Integer.parseInt(endTemp);

                                }
                            break;
                        default:
                            count = 0;
                            break;
                    }
                // The message shows this figure, taken before already printed pages are
                // subtracted.
                page=String.valueOf(count);


                Set<String> temp = new HashSet<>();
                if (distinctPageNumbers != null) {
                    // Comma-separated printed pages; an empty string still yields a set holding
                    // "", counted as one page.
                    temp = new HashSet<>(Arrays.asList(distinctPageNumbers.split(",")));
                    printedPagesCountTextView.setVisibility(View.VISIBLE);
                    printedPagesCountTextView.setText(temp.size() + " " + mContext.getResources().getString(R.string.distinct_pages_have_already_been_printed));
                    if (!printConfig.getPageRangeType().equals("ALL")) {
                        // Example: a PERCENTAGE allowance of 25 with "3,4,5" printed leaves 22,
                        // while the message still says 25. ALL is never reduced.
                        count = count - temp.size();
                    }
                } else {
                    printedPagesCountTextView.setVisibility(View.GONE);
                }
                // For RANGE the stored range text is shown instead of a page count.
                pagePrintCountTextView.setText(printConfig.getPageRangeType().equals("RANGE")?mContext.getResources().getString(R.string.you_can_print) + " " + printConfig.getPageRange() + " " + mContext.getResources().getString(R.string.distinct_pages_from_this_book):mContext.getResources().getString(R.string.you_can_print) + " " + page + " " + mContext.getResources().getString(R.string.distinct_pages_from_this_book));

                ((Button) popupPrint.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                // Final copies so the click listener can use them; the values are those computed
                // when the popup opened.
                final EditText edtStartPageF=edtStartPage;
                final EditText edtEndPageF=edtEndPage;
                final TextView printMsgF=printMsg;
                final int prevStartPgCount=previousRangeStartPage;
                final int prevEndPgCount=previousRangeEndPage;
                final Set<String> tempF=temp;
                final int countF=count;

                ((Button) popupPrint.findViewById(R.id.print_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                    public void onClick(View v) {
                        String strPg = edtStartPageF.getText().toString().trim();
                        String endPg = edtEndPageF.getText().toString().trim();
                        // Both fields must be filled, and the start must be at least 1 and not
                        // after the end. The end is not checked against the page count here.
                        if(!strPg.isEmpty() && !endPg.isEmpty()) {
                            int strtPg = Integer.parseInt(strPg);
                            int lastPg = Integer.parseInt(endPg);
                            if (strtPg <= lastPg && strtPg >= 1) {
                                printMsgF.setVisibility(View.GONE);
                                // Only the two end pages are looked up in the printed set; pages
                                // between them are not, and this path neither counts nor records
                                // any pages.
                                if(tempF.contains(strPg) && tempF.contains(endPg)){
                                    // already printed pages are printed again without being counted
                                    try {
                                        final PDFDoc pdfDoc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();
                                        PDFDoc newDoc = new PDFDoc();
                                        // Copies pages strtPg through lastPg into a new document,
                                        // which is saved to the cache's download folder under the
                                        // book id and a random UUID and then reopened from that
                                        // file for printing.
                                        newDoc.insertPages(0, pdfDoc, strtPg, lastPg, PDFDoc.InsertBookmarkMode.NONE, null);
                                        File sd = getCacheDir();
                                        File file1 = new File(sd.getAbsolutePath() + "/download");
                                        file1.mkdirs();
                                        String uuid = UUID.randomUUID().toString();
                                        File samplefile3 = new File(file1, ""+mBookId+"_"+uuid+""+ ".pdf");
                                        newDoc.save(sd.getAbsolutePath() + "/download/"+mBookId+"_"+uuid+"" + ".pdf", SDFDoc.SaveMode.LINEARIZED, null);
                                        newDoc.close();

                                        PDFDoc doc2 = new PDFDoc(sd.getAbsolutePath() + "/download/"+mBookId+"_"+uuid+"" + ".pdf");
                                        int pageCount = doc2.getPageCount();

                                        Toast.makeText(mContext,"Total print pages - " + pageCount, Toast.LENGTH_SHORT).show();
                                        setWaterMarkSetting(doc2, printConfig);
                                        printTask = new PrintPdfCheckedTask(doc2);
                                        printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                        popup.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!printConfig.getPageRangeType().equals("RANGE")) {
                                    // Compares the number of requested pages with the remaining
                                    // allowance; every page in the range counts, including ones
                                    // printed before.
                                    String validPageRange = checkPageRangeValidity(countF, strtPg, lastPg);
                                    if (validPageRange.equals("Print allowed")) {
                                        try {
                                            final PDFDoc pdfDoc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();
                                            PDFDoc newDoc = new PDFDoc();
                                            newDoc.insertPages(0, pdfDoc, strtPg, lastPg, PDFDoc.InsertBookmarkMode.NONE, null);
                                            File sd = getCacheDir();
                                            File file1 = new File(sd.getAbsolutePath() + "/download");
                                            file1.mkdirs();
                                            String uuid = UUID.randomUUID().toString();
                                            File samplefile3 = new File(file1, ""+mBookId+"_"+uuid+""+ ".pdf");
                                            newDoc.save(sd.getAbsolutePath() + "/download/"+mBookId+"_"+uuid+"" + ".pdf", SDFDoc.SaveMode.LINEARIZED, null);
                                            newDoc.close();

                                            PDFDoc doc2 = new PDFDoc(sd.getAbsolutePath() + "/download/"+mBookId+"_"+uuid+"" + ".pdf");
                                            int pageCount = doc2.getPageCount();


                                            //Add pdf page numbers to set
                                            for(int i = strtPg; i<= lastPg; i++){
                                                tempF.add(i+"");
                                            }

                                            // Pages are added as strings so they match entries
                                            // split from the stored list; the joined set is saved
                                            // through addDBpdfPrintStatus before printing starts.
                                            String distinctPages = TextUtils.join(",", tempF);
                                            printConfig.setPagesPrinted(distinctPages);
                                            mClient.addDBpdfPrintStatus(printConfig);

                                            Toast.makeText(mContext,"Total print pages - " + pageCount, Toast.LENGTH_SHORT).show();
                                            setWaterMarkSetting(doc2, printConfig);
                                            printTask = new PrintPdfCheckedTask(doc2);
                                            printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                            popup.dismiss();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        printMsgF.setVisibility(View.VISIBLE);
                                        printMsgF.setText(validPageRange);
                                    }
                                } else if (strtPg >= prevStartPgCount && lastPg <= prevEndPgCount) {
                                    try {
                                        final PDFDoc pdfDoc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();
                                        PDFDoc newDoc = new PDFDoc();
                                        newDoc.insertPages(0, pdfDoc, strtPg, lastPg, PDFDoc.InsertBookmarkMode.NONE, null);
                                        File sd = getCacheDir();
                                        File file1 = new File(sd.getAbsolutePath() + "/download");
                                        file1.mkdirs();
                                        String uuid = UUID.randomUUID().toString();
                                        File samplefile3 = new File(file1, ""+mBookId+"_"+uuid+""+ ".pdf");
                                        newDoc.save(sd.getAbsolutePath() + "/download/"+mBookId+"_"+uuid+"" + ".pdf", SDFDoc.SaveMode.LINEARIZED, null);
                                        newDoc.close();

                                        PDFDoc doc2 = new PDFDoc(sd.getAbsolutePath() + "/download/"+mBookId+"_"+uuid+"" + ".pdf");
                                        int pageCount = doc2.getPageCount();

                                        //Add pdf page numbers to set
                                        for(int i = strtPg; i<= lastPg; i++){
                                            tempF.add(i+"");
                                        }

                                        String distinctPagesFTL = TextUtils.join(",", tempF);
                                        printConfig.setPagesPrinted(distinctPagesFTL);
                                        mClient.addDBpdfPrintStatus(printConfig);

                                        Toast.makeText(mContext,"Total print pages - " + pageCount, Toast.LENGTH_SHORT).show();
                                        setWaterMarkSetting(doc2, printConfig);
                                        printTask = new PrintPdfCheckedTask(doc2);
                                        printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                        popup.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    printMsgF.setVisibility(View.VISIBLE);
                                    printMsgF.setText(mContext.getResources().getString(R.string.you_exceeded_print_range));
                                }

                            } else {
                                printMsgF.setVisibility(View.VISIBLE);
                                printMsgF.setText(mContext.getResources().getString(R.string.invalid_page_range));
                            }
                        } else {
                            printMsgF.setVisibility(View.VISIBLE);
                            printMsgF.setText(mContext.getResources().getString(R.string.invalid_page_range));
                        }
                    }
                });
            } else {
                Log.d("pageRange", "pageRange - NULL");
                popup.dismiss();
                Toast.makeText(mContext, "Sorry! Print not supported for this document.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a citation popup for the current page in three styles. MLA, selected first, joins
     * author, name, "Books.", page and subscription end date; APA joins author and name; Chicago
     * is MLA without the end date. The author is left out when null, and parts are joined without
     * separators. The two copy buttons put the citation or the link on the clipboard and mark
     * themselves "Copied".
     */
    private void showCitationPopUp() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupCitation = inflater.inflate(R.layout.citationpopup, null);
            PDFDoc pdfDoc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc();

            final PopupWindow popup = new PopupWindow(popupCitation,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            popup.showAtLocation(popupCitation, Gravity.CENTER, 0, 0);

            final TextView dataText = (TextView) popupCitation.findViewById(R.id.pagedata);




            final TextView linkText = (TextView) popupCitation.findViewById(R.id.linkdata);

            Log.v("SoldeBexActivity", "getcurrentpagevalue" + mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getCurrentPage());

            ((Button) popupCitation.findViewById(R.id.citemla)).setTextColor(Color
                    .parseColor("#39AACB"));

            int pageNumber  = 0;
            pageNumber  = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getCurrentPage();

            if (mBookItem.getAuthor() != null) {
                dataText.setText(mBookItem.getAuthor() + mBookItem.getName() + "Books." + pageNumber+ "." + mBookItem.getSubscriptionEndDate());
            } else {
                dataText.setText(mBookItem.getName() + "Books." + pageNumber+ "." + mBookItem.getSubscriptionEndDate());
            }
            mBookItem.getName();
            Log.v("PRODUCTURLCITATION", "produccturlcitation" + mBookItem.getProductURL());

            mClient = BookstoreClient.getInstance(this.mContext);
            String loginlevel = mClient.getSetting().get("loginlevel");
            Log.v("Pagenumber: ", "page_num - " + pdfDoc.getPageCount());
            Log.v("Page number: ", "page_num - " + pageNumber);
            PageLabel pageLabel=pdfDoc.getPageLabel(pageNumber);
            String label="";
            // Cleared first so the link stays empty for login levels other than "1", "2" and "3".
            linkText.setText(label);
            label=pageLabel.getLabelTitle(pageNumber);

            // A blank or single-space page label falls back to the page number.
            if(label.equals("")||label.equals(" ")) {
                label=pageNumber+"";
            }
            Log.v("Page number: ", "label - " + pageLabel.getLabelTitle(pageNumber));

            // A null login level throws here; the exception is caught below, leaving the popup
            // with the text set so far and its buttons without click handlers.
            if (loginlevel.equals("1")) {

                String url = mBookItem.getProductURL();
                // replace changes every "product" in the URL to "pdfreader", and "/?pno=" plus the
                // page label is then appended.
                url = url.replace("product", "pdfreader");
                String valueurl = url + label;
                Log.v("labelurl", label);
                Log.v("valueurl", valueurl);
                url = url + "/?pno=" + label;
                Log.d("CITATION URL - ", url);

                linkText.setText(url);
            } else if (loginlevel.equals("2") || loginlevel.equals("3")) {
                String url = mBookItem.getProductURL();
                // Levels "2" and "3" leave the link empty when the book has no product URL.
                if (url != null) {
                    url = url.replace("product", "pdfreader");

                    url = url + "/?pno=" + label;
                    Log.d("CITATION URL - ", url);
                    linkText.setText(url);
                }
            }


            //after all popup window configuration attaching onclick functionality
            final int finalPageNumber = pageNumber;
            (popupCitation.findViewById(R.id.citemla)).setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                public void onClick(View v) {
                    ((Button) popupCitation.findViewById(R.id.citeapa))
                            .setTextColor(Color.parseColor("#000000"));
                    ((Button) popupCitation.findViewById(R.id.citemla))
                            .setTextColor(Color.parseColor("#39AACB"));
                    ((Button) popupCitation.findViewById(R.id.citechicago))
                            .setTextColor(Color.parseColor("#000000"));
                    ((Button) popupCitation.findViewById(R.id.copydata)).setText("copy");
                    ((Button) popupCitation.findViewById(R.id.copylink)).setText("Copy");

                    ((Button) popupCitation.findViewById(R.id.copydata))
                            .setTextColor(Color.parseColor("#000000"));
                    ((Button) popupCitation.findViewById(R.id.copylink))
                            .setTextColor(Color.parseColor("#000000"));

                    if (mBookItem.getAuthor() != null) {
                        dataText.setText(mBookItem.getAuthor() + mBookItem.getName() + "Books." + finalPageNumber + "." + mBookItem.getSubscriptionEndDate());
                    } else {
                        dataText.setText(mBookItem.getName() + "Books." + finalPageNumber + "." + mBookItem.getSubscriptionEndDate());
                    }
                    System.out.println("dataauthor" + mBookItem.getName());

                }
            });

            (popupCitation.findViewById(R.id.citeapa)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Button) popupCitation.findViewById(R.id.citeapa))
                            .setTextColor(Color.parseColor("#39AACB"));
                    ((Button) popupCitation.findViewById(R.id.citemla))
                            .setTextColor(Color.parseColor("#000000"));
                    ((Button) popupCitation.findViewById(R.id.citechicago))
                            .setTextColor(Color.parseColor("#000000"));
                    ((Button) popupCitation.findViewById(R.id.copydata)).setText("copy");
                    ((Button) popupCitation.findViewById(R.id.copylink)).setText("Copy");

                    ((Button) popupCitation.findViewById(R.id.copydata))
                            .setTextColor(Color.parseColor("#000000"));
                    ((Button) popupCitation.findViewById(R.id.copylink))
                            .setTextColor(Color.parseColor("#000000"));
                    String citationText = null;

                    if (mBookItem.getAuthor() != null) {
                        citationText = mBookItem.getAuthor() + mBookItem.getName();
                    } else {
                        citationText = mBookItem.getName();
                    }
                    dataText.setText(citationText);
                }
            });

            (popupCitation.findViewById(R.id.citechicago))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Button) popupCitation.findViewById(R.id.citechicago))
                                    .setTextColor(Color.parseColor("#39AACB"));
                            ((Button) popupCitation.findViewById(R.id.citemla))
                                    .setTextColor(Color.parseColor("#000000"));
                            ((Button) popupCitation.findViewById(R.id.citeapa))
                                    .setTextColor(Color.parseColor("#000000"));
                            ((Button) popupCitation.findViewById(R.id.copydata)).setText("copy");
                            ((Button) popupCitation.findViewById(R.id.copylink)).setText("Copy");

                            ((Button) popupCitation.findViewById(R.id.copydata))
                                    .setTextColor(Color.parseColor("#000000"));
                            ((Button) popupCitation.findViewById(R.id.copylink))
                                    .setTextColor(Color.parseColor("#000000"));
                            if (mBookItem.getAuthor() != null) {
                                dataText.setText(mBookItem.getAuthor() + mBookItem.getName() + "Books." + finalPageNumber);
                            } else {
                                dataText.setText(mBookItem.getName() + "Books." + finalPageNumber);
                            }

                        }
                    });

            (popupCitation.findViewById(R.id.copydata)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((Button) popupCitation.findViewById(R.id.copydata)).setText("Copied");
                    ((Button) popupCitation.findViewById(R.id.copylink)).setText("Copy");

                    ((Button) popupCitation.findViewById(R.id.copydata))
                            .setTextColor(Color.parseColor("#39AACB"));
                    ((Button) popupCitation.findViewById(R.id.copylink))
                            .setTextColor(Color.parseColor("#000000"));

                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    // Copies the citation as currently shown, so the last style picked is what
                    // lands on the clipboard.
                    cm.setPrimaryClip(ClipData.newPlainText("text", dataText.getText()));


                }
            });

            (popupCitation.findViewById(R.id.copylink)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((Button) popupCitation.findViewById(R.id.copylink)).setText("Copied");
                    ((Button) popupCitation.findViewById(R.id.copydata)).setText("Copy");

                    ((Button) popupCitation.findViewById(R.id.copylink))
                            .setTextColor(Color.parseColor("#39AACB"));
                    ((Button) popupCitation.findViewById(R.id.copydata))
                            .setTextColor(Color.parseColor("#000000"));
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    cm.setPrimaryClip(ClipData.newPlainText("text", linkText.getText()));
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Opens the view-mode picker at the current presentation mode with its own listener, so
     * choices made here both save settings and change the open view.
     */
    private void showViewModePopUp() {
        try {
            final PDFViewCtrl pdfViewCtrl = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl();
            ArrayList<Integer> viewModePickerItems = new ArrayList<>();
            viewModePickerItems.add(103);
            viewModePickerItems.add(105);
            viewModePickerItems.add(109);
            viewModePickerItems.add(110);

            PDFViewCtrl.PagePresentationMode pagePresentationMode = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getPagePresentationMode();
            ViewModePickerDialogFragment viewModePickerDialogFragment = ViewModePickerDialogFragment.newInstance(pagePresentationMode, true, false, 0, viewModePickerItems);

            viewModePickerDialogFragment.show(getSupportFragmentManager(), "dialog");

            viewModePickerDialogFragment.setViewModePickerDialogFragmentListener(new ViewModePickerDialogFragment.ViewModePickerDialogFragmentListener() {
                @Override
                public void onViewModePickerDialogFragmentDismiss() {

                }

                @Override
                public void onViewModeSelected(String viewMode) {
                    Log.d("ViewMode", "mode - " + viewMode);

                    // Each known name is saved and applied to the view; an unknown name does
                    // nothing.
                    switch (viewMode) {
                        case "singlepage":
                            PdfViewCtrlSettingsManager.updateViewMode(mContext,"singlepage");
                            pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
                            break;
                        case "facing":
                            PdfViewCtrlSettingsManager.updateViewMode(mContext,"facing");
                            pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING);
                            break;
                        case "continuous":
                            PdfViewCtrlSettingsManager.updateViewMode(mContext,"continuous");
                            pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
                            break;
                        case "facing_cont":
                            PdfViewCtrlSettingsManager.updateViewMode(mContext,"facing_cont");
                            pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_CONT);
                            break;
                        case "facingcover":
                            PdfViewCtrlSettingsManager.updateViewMode(mContext,"facingcover");
                            pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_COVER);
                            break;
                    }
                }

                @Override
                public int onReflowZoomInOut(boolean b) {
                    return 0;
                }

                @Override
                public boolean onViewModeColorSelected(int mode) {
                    Log.d("ViewMode", "Color - " + mode);
                    PdfViewCtrlSettingsManager.setColorMode(mContext, mode);
                    try {
                        // Modes 3 and 1 both use black and white but swap them between the client
                        // background and the post-process colors; mode 2 uses fixed background and
                        // text colors. Any other mode is saved without changing the view.
                        if (mode==3) {
                            int bgColor = Color.parseColor("#000000");
                            int textColor = Color.parseColor("#ffffff");
                            pdfViewCtrl.setColorPostProcessMode(2);
                            pdfViewCtrl.setClientBackgroundColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor), false);
                            pdfViewCtrl.setColorPostProcessColors(bgColor,textColor);
                            pdfViewCtrl.update(true);
                        } else if (mode==1) {
                            int bgColor = Color.parseColor("#000000");
                            int textColor = Color.parseColor("#ffffff");
                            pdfViewCtrl.setColorPostProcessMode(2);
                            pdfViewCtrl.setClientBackgroundColor(Color.red(textColor), Color.green(textColor), Color.blue(textColor), false);
                            pdfViewCtrl.setColorPostProcessColors(textColor,bgColor);
                            pdfViewCtrl.update(true);
                        } else if (mode==2) {
                            int bgColor = 0xFFDECEAC;
                            int textColor = 0xFF5B432E;

                            pdfViewCtrl.setColorPostProcessMode(2);
                            pdfViewCtrl.setClientBackgroundColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor), false);
                            pdfViewCtrl.setColorPostProcessColors(bgColor,textColor);
                            pdfViewCtrl.update(true);
                        }
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean onCustomColorModeSelected(int bgColor, int textColor) {
                    Log.d("ViewMode", " BG Color - " + bgColor + "  -  Text color - "+ textColor);

                    // The custom colors are saved before being applied, so they are kept even if
                    // applying throws.
                    PdfViewCtrlSettingsManager.setCustomColorModeTextColor(mContext, textColor);
                    PdfViewCtrlSettingsManager.setCustomColorModeBGColor(mContext, bgColor);

                    try {
                        pdfViewCtrl.setColorPostProcessMode(2);
                        pdfViewCtrl.setClientBackgroundColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor), false);
                        pdfViewCtrl.setColorPostProcessColors(bgColor, textColor);
                        pdfViewCtrl.update(true);
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean checkTabConversionAndAlert(int fileType, boolean requestRecreate) {
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a position code to a pair of Stamper alignment values, e.g. "TR" gives {1, 1} and "MID"
     * gives {0, 0}, while any unrecognised code gets {0, -1}. Null or a single space returns null.
     */
    private int[] setWaterMarkPosSetting(String watermarkpostxt) {
        if (watermarkpostxt == null || watermarkpostxt == " " || watermarkpostxt.equals(" ") || watermarkpostxt == "") {
            System.out.println("watermark pos is null");
            return null;
        } else {
        int[] waterMarkPosArr = new int[2];
        switch (watermarkpostxt) {
            case "TL":
                waterMarkPosArr[0] = -1;
                waterMarkPosArr[1] = 1;
                break;
            case "TR":
                waterMarkPosArr[0] = 1;
                waterMarkPosArr[1] = 1;
                break;
            case "BL":
                waterMarkPosArr[0] = -1;
                waterMarkPosArr[1] = -1;
                break;
            case "BR":
                waterMarkPosArr[0] = 1;
                waterMarkPosArr[1] = -1;
                break;
            case "MID":
                waterMarkPosArr[0] = 0;
                waterMarkPosArr[1] = 0;
                break;
            default:
                waterMarkPosArr[0] = 0;
                waterMarkPosArr[1] = -1;
                break;
        }
        return waterMarkPosArr;
        }
    }

    /**
     * Counts the pages from startPgNo through last inclusive, which is last - startPgNo + 1 when
     * last is not smaller and 0 otherwise: 5 to 20 is 16, so a printCount of 22 gives "Print
     * allowed". Otherwise the exceeded message is returned, and callers compare the result with
     * equals.
     */
    private String checkPageRangeValidity(int printCount, int startPgNo, int last) {
        int pageDiff = 0;
        for (int i = startPgNo; i <= last; i++) {
            pageDiff = pageDiff + 1;
        }
        if (pageDiff <= printCount) {
            return "Print allowed";
        }
        return mContext.getResources().getString(R.string.you_exceeded_print_range);
    }

    /**
     * Stamps the configured text on every page at opacity 0.3 when the configuration asks for a
     * watermark. An empty text or position returns with no mark and no notice, and an unrecognised
     * position code still gets the default alignment. Any failure is caught, and the caller prints
     * the document either way.
     */
    private void setWaterMarkSetting(PDFDoc pdfDoc, PrintConfigurationItem printConfigurationItem) {
        try {
            Log.d("PRINT", "WaterMark - " + printConfigurationItem.getShouldWatermark());
            if (printConfigurationItem.getShouldWatermark()) {
                String watermarkTxtSrc = printConfigurationItem.getWatermarkTextsource();
                System.out.println("watermarkTxtSrc="+watermarkTxtSrc);

                // A null text source throws here and is caught below, so printing goes on without
                // a mark.
                if(watermarkTxtSrc.isEmpty()){
                    System.out.println("is empty");
                    return;
                }

                    if (watermarkTxtSrc == null || watermarkTxtSrc == "" || watermarkTxtSrc == " ") {
                        Toast.makeText(mContext, "watermark is not available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String watermarkTxtPos = printConfigurationItem.getWatermarkTextPosition();
                    System.out.println("watermarkTxtPos="+watermarkTxtPos);
                    if (watermarkTxtPos == null || watermarkTxtPos == " " || watermarkTxtPos.equals(" ") || watermarkTxtPos.isEmpty()) {
                        System.out.println("watermarkTxtPos="+watermarkTxtPos);
                        return;
                    }

                    int[] position = setWaterMarkPosSetting(printConfigurationItem.getWatermarkTextPosition());
                    if(position==null) {
                        Toast.makeText(mContext, "watermark is not available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        Stamper s = new Stamper(1, .3, .3);
                        s.setAlignment(position[0], position[1]);
                        s.setOpacity(0.3);
                        // A PageSet from 1 through the page count covers every page.
                        s.stampText(pdfDoc, watermarkTxtSrc, new PageSet(1, pdfDoc.getPageCount()));
                    } catch (PDFNetException e) {

                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the bookmark on a page. A page without one gets a new row of type 3 with status 1
     * and server id 0. For an existing bookmark, a row with server id 0 is deleted outright and a
     * row with a server id is kept with status 0. A row already at status 0 that has a server id
     * is set back to status 1.
     */
    public void addNewBookmark(int pageNumber) {
        Log.i("PDFReader", "AddNewBookmark " + pageNumber);
        // The lookup matches the page whatever the row's status.
        EpubSelectionItem item = isAlreadyBookmarkedTronMig("" + pageNumber);
        Log.i("PDFReader", "AddNewBookmark item = " + item);
        if (item == null) {

            EpubSelectionItem addbookmark = new EpubSelectionItem();
            addbookmark.setPage((float) pageNumber);
            addbookmark.setBookId(mBookId);
            addbookmark.setServerId(0);
            addbookmark.setPageDisplayNo(pageNumber+"");
            addbookmark.setPageTag(pageNumber+"");
            addbookmark.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
            addbookmark.setStatus(1);
            // One timestamp serves as both pdfSelectionId and creation date.
            String now = todaysDateString();
            addbookmark.setPdfSelectionId(now);

            addbookmark.setSelectionCreationDate(now);
            addbookmark.setUpdated(false);

            final long insertedId = mClient.addSoldebexBookmark(addbookmark);

            // -1 from addSoldebexBookmark means the insert failed.
            if (insertedId != -1) {
                Utility.showToast(SoldeBexActivity.this, R.string.msg_bookmark_added, 500);
            } else {
                Utility.showToast(SoldeBexActivity.this, R.string.error_add_bookmark, 1000);
            }
        } else {
            // Restoring a removed row marks it updated, while removing one below marks it not
            // updated.
            if (item != null && item.getStatus() == 0
                    && item.getServerId() > 0) {
                Logger.debug(SoldeBexActivity.this.getClass(), item.toString());
                item.setStatus(1);
                item.setUpdated(true);
                mClient.updateSoldebexBookmark(item);
            } else if (item != null) {

                if (item.getServerId() == 0) {
                    Logger.debug(SoldeBexActivity.this.getClass(), item.toString());
                    mClient.deleteSoldebexBookmark(item.getSelectionId());
                } else {
                    item.setStatus(0);
                    item.setUpdated(false);
                    mClient.updateSoldebexBookmark(item);
                }

                Utility.showToast(SoldeBexActivity.this, R.string.bookmark_deleted, 1000);
            }
        }
        // Asks for the options menu to be rebuilt after any toggle.
        invalidateOptionsMenu();

    }
}
