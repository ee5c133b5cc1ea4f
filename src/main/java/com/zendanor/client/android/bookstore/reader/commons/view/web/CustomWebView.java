/*
 * Extends WebView for the EPUB reader: it creates, updates and deletes highlight and note records
 * and drives the page's Hilite script to draw them. init enables JavaScript and attaches
 * CustomChromeClient, CustomWebViewClient and a JavaScriptInterface bridge. Making a mark takes
 * two steps. makeHilight or makeNote first inserts a placeholder record to get its id, keeps
 * "dt<id>" as the mark's class and asks Hilite to draw it. A later call to
 * updateHighlightFromJavascript or updateNoteFromJavaScript then fills in range and text on the
 * record whose id was kept. The id, class, color and note fields carry state between those steps,
 * and each add or delete also records an analytics event when an analytics manager exists.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;

public class CustomWebView extends WebView implements View.OnLongClickListener {

    private static final String TAG = CustomWebView.class.getSimpleName();
    private boolean overScrollBottom;
    private boolean overScrollLeft;
    private boolean overScrollRight;
    private boolean overScrollTop;
    public CustomWebViewClient webViewClient;
    protected Context context;
    private JavaScriptInterface javaScriptInterface;
    private WebSettings webview_setting;
    public ServiceClient client;
    Security security;
    public String search_word;
    /**
     * Static, so these lists are shared by every CustomWebView instance.
     */
    public static ArrayList<String> sectionIds = new ArrayList<String>();
    public static ArrayList<String> sectionTitles = new ArrayList<String>();
    public float y1, y2;
    public String highlighttag;
    public String highlight_class;
    public String anchortag;
    public String percentage = "";
    public String highlight_color;
    public String noteData = "";
    /**
     * Colors picked by selected_highlight_color values 1 to 5; value 6 picks color_underline
     * instead.
     */
    public String color_code1 = "#dfbdf9";
    public String color_code2 = "#78b4f3";
    public String color_code3 = "#91ec88";
    public String color_code4 = "#ffff55";
    public String color_code5 = "#ff5b3b";
    public String color_underline = "underline";
    public String color_remove = "removehighlight";
    /**
     * Read by makeHilight and makeNote; a value outside 1 to 6 leaves the script empty and
     * highlight_color unchanged.
     */
    public int selected_highlight_color = 1;
    public int pagetonavigate = 0;
    public boolean isloaded = false;
    public boolean isSearch = false;
    public boolean ontouch = false;
    public boolean isprevious = false;
    public boolean isbookmark = false;
    public boolean isanchorLink = false;
    public boolean isHighlightLink = false;
    public boolean isSecondHighlightLink = false;
    public boolean pagenavigation = false;
    public boolean rangyload = false;

    public boolean islongtouch = false;
    public String pTagWebview = "";

    /**
     * Id returned by the last makeHilight insert, or -1 before any; updateHighlightFromJavascript
     * edits this record.
     */
    private int newHighlightSelectionId = -1;
    /**
     * Id returned by the last makeNote insert, or -1 before any; updateNoteFromJavaScript edits
     * this record.
     */
    private int newNoteSelectionId = -1;

    /**
     * Field initializers run after the WebView super constructor, so getContext() already returns
     * the view's context here.
     */
    public AWSEvents awsEvents = AWSEvents.getInstance(getContext());



    public CustomWebView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor. The context is read back with getContext() rather than taken
     * from the constructor argument.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        context = getContext();

        client = BookstoreClient.getInstance(context);
        // This security module is handed to the web view client below.
        security = SecurityProvider.getSecurityModule(context, 0);
        webview_setting = this.getSettings();
        webview_setting.setJavaScriptEnabled(true);
        webview_setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webview_setting.setAllowFileAccess(true);
        webview_setting.setDefaultFixedFontSize(24);
        if (SDKBuildUtil.hasKitkat()) {
            webview_setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        webview_setting.setSupportZoom(false);
        webview_setting.setAllowFileAccess(true);
        // File pages may load files, but their scripts are denied access to other file URLs and to
        // other origins.
        webview_setting.setAllowFileAccessFromFileURLs(false);
        webview_setting.setAllowUniversalAccessFromFileURLs(false);
        setWebChromeClient(new CustomChromeClient(context));
        webViewClient = new CustomWebViewClient(context, security);
        setWebViewClient(webViewClient);
        javaScriptInterface = new JavaScriptInterface(this, context);
        // Page script reaches the bridge under the name the interface reports.
        addJavascriptInterface(getJavaScriptInterface(), javaScriptInterface.getInterfaceName());

        setOnLongClickListener(this);

    }

    /**
     * Creation stamp as milliseconds since the epoch, written as decimal text.
     */
    private String todaysDateString() {
        return new Date().getTime() + "";
    }

    public JavaScriptInterface getJavaScriptInterface() {
        return javaScriptInterface;
    }

    /**
     * Running the script inside a function call keeps its var declarations local; for example
     * "a()" is loaded as "javascript:(function() { a()})()".
     */
    public void injectJavaScript(String script) {
        loadUrl("javascript:(function() { " +
                script + "})()");
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void createContextMenu(ContextMenu menu) {
        super.createContextMenu(menu);
    }

    @Override
    public void flingScroll(int vx, int vy) {
        super.flingScroll(vx, vy);
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    public boolean isOverScrollBottom() {
        return overScrollBottom;
    }

    public boolean isOverScrollLeft() {
        return overScrollLeft;
    }

    public boolean isOverScrollRight() {
        return overScrollRight;
    }

    public boolean isOverScrollTop() {
        return overScrollTop;
    }

    /**
     * The record is inserted before drawing so the class can carry its id. If the insert returns
     * 7, color 1 gives Hilite.makeHighlight('dt7','#dfbdf9');. The insert reads highlight_color
     * and highlight_class before this method sets them, so the record holds the previous values
     * until updateHighlightFromJavascript writes the current ones.
     */
    public void makeHilight() {

        newHighlightSelectionId = insertHighlight(null, null);
        highlight_class = "dt" + String.valueOf(newHighlightSelectionId);
        String js = "";
        switch (selected_highlight_color) {
            case 1:
                highlight_color = color_code1;
                js = "Hilite.makeHighlight('"
                        + highlight_class + "','" + color_code1 + "');";

                break;
            case 2:

                highlight_color = color_code2;
                js = "Hilite.makeHighlight('"
                        + highlight_class + "','" + color_code2 + "');";
                break;
            case 3:
                highlight_color = color_code3;
                js = "Hilite.makeHighlight('"
                        + highlight_class + "','" + color_code3 + "');";
                break;
            case 4:
                highlight_color = color_code4;
                js = "Hilite.makeHighlight('"
                        + highlight_class + "','" + color_code4 + "');";
                break;
            case 5:
                highlight_color = color_code5;
                js = "Hilite.makeHighlight('"
                        + highlight_class + "','" + color_code5 + "');";
                break;
            case 6:
                highlight_color = color_underline;
                js = "Hilite.makeHighlight('"
                        + highlight_class + "','" + color_underline + "');";
                break;
        }
        JavaScriptInterface.loadJavascript(js, this);

    }



    /**
     * Builds a type-1 record for the current book and OPF with server id 0 and status 1, and
     * returns the id addEpubSelection gives it. makeHilight passes null range and text.
     */
    public int insertHighlight(String currentSelectionRange,
                               String currentSelectionText) {

        EPUBManager epubManager = EPUBManager.getInstance();
        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        epubSelectionItem.setSelectionType(1);
        epubSelectionItem.setBookId(epubManager.getShelfItem().getId());
        epubSelectionItem.setOpfId(epubManager.getOpfId());
        epubSelectionItem.setSelectionRange(currentSelectionRange);
        epubSelectionItem
                .setSelectionDisplayText(currentSelectionText);
        epubSelectionItem.setSelectionColor(highlight_color);

        epubSelectionItem.setSelectionCreationDate(todaysDateString());
        epubSelectionItem.setPageTag(highlight_class);
        epubSelectionItem.setServerId(0);
        epubSelectionItem.setStatus(1);
        return epubManager.addEpubSelection(epubSelectionItem);
    }

    /**
     * Follows the same two steps as makeHilight but calls Hilite.makeNote. noteData is assigned
     * after the insert, so the placeholder stores the previous note text; updateNoteFromJavaScript
     * later writes the current noteData. The note-add analytics event uses noteDisplayText.
     */
    public void makeNote(String noteDisplayText) {

        newNoteSelectionId = insertNote(null, null, null);
        highlight_class = "dt" + String.valueOf(newNoteSelectionId);
        noteData = noteDisplayText;
        String js = "";
        switch (selected_highlight_color) {
            case 1:
                highlight_color = color_code1;
                js = "Hilite.makeNote('"
                        + highlight_class + "','" + color_code1 + "');";

                break;
            case 2:

                highlight_color = color_code2;
                js = "Hilite.makeNote('"
                        + highlight_class + "','" + color_code2 + "');";
                break;
            case 3:
                highlight_color = color_code3;
                js = "Hilite.makeNote('"
                        + highlight_class + "','" + color_code3 + "');";
                break;
            case 4:
                highlight_color = color_code4;
                js = "Hilite.makeNote('"
                        + highlight_class + "','" + color_code4 + "');";
                break;
            case 5:
                highlight_color = color_code5;
                js = "Hilite.makeNote('"
                        + highlight_class + "','" + color_code5 + "');";
                break;
            case 6:
                highlight_color = color_underline;
                js = "Hilite.makeNote('"
                        + highlight_class + "','" + color_underline + "');";
                break;
        }
        JavaScriptInterface.loadJavascript(js, this);

        createAnalyticsHighlightNoteEvents("noteAdd","notes",noteDisplayText);


    }

    /**
     * Builds a type-2 record marked not updated. Its notes come from the noteData field, while the
     * noteData parameter becomes the page tag, so makeNote's call stores a null tag.
     */
    public int insertNote(String currentSelectionRange,
                          String currentSelectionText, String noteData) {
        Logger.debug(getClass(), "insertNote::" + currentSelectionText + "::"
                + currentSelectionRange);

        EPUBManager epubManager = EPUBManager.getInstance();
        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();

        epubSelectionItem.setBookId(epubManager.getShelfItem().getId());
        epubSelectionItem.setOpfId(epubManager.getOpfId());
        epubSelectionItem.setSelectionRange(currentSelectionRange);
        epubSelectionItem.setSelectionType(2);
        epubSelectionItem.setSelectionDisplayText(currentSelectionText);
        epubSelectionItem.setSelectionCreationDate(todaysDateString());
        epubSelectionItem.setSelectionNotes(this.noteData);
        epubSelectionItem.setPageTag(noteData);
        epubSelectionItem.setSelectionColor(highlight_color);
        epubSelectionItem.setServerId(0);
        epubSelectionItem.setStatus(1);
        epubSelectionItem.setUpdated(false);
        return epubManager.addEpubSelection(epubSelectionItem);
    }

    /**
     * With text-to-speech mode on, returning true consumes the long press; otherwise false lets
     * the WebView's default long-press handling run. This requires the context to be an
     * EPUBReader.
     */
    @Override
    public boolean onLongClick(View v) {


        onScrollChanged(getScrollX(), getScrollY(), getScrollX(),
                getScrollY());
        if (((EPUBReader) context).ttsHandler.ttsModeEnabled())
            return true;
        else

            return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Records with a server id above 0 are kept, set to status 0 and marked not updated; all
     * others are deleted by id. Both paths log a delete event first: type 1 sends the display text
     * and type 2 sends the notes.
     */
    public void removeHighlight(String name) {

        EPUBManager epubManager = EPUBManager.getInstance();
        Integer selectionId = null;

        if (name != null) {
            name = name.replace("dt", ""); // dt10
        }

        // A name that is not numeric after removing "dt" leaves selectionId null for the lookup.
        try {
            selectionId = Integer.parseInt(name);
        } catch (NumberFormatException e) {
        }
        EpubSelectionItem epubSelectionItem = epubManager
                .getEpubSelectionItem(selectionId);

        if (epubSelectionItem != null) {
            if (epubSelectionItem.getServerId() > 0) {
                epubSelectionItem.setUpdated(false);
                epubSelectionItem.setStatus(0);
                if(epubSelectionItem.getSelectionType() == 1)
                    createAnalyticsHighlightNoteEvents("highlightDelete","highlights",epubSelectionItem.getSelectionDisplayText());
                else if(epubSelectionItem.getSelectionType() == 2)
                    createAnalyticsHighlightNoteEvents("noteDelete","notes",epubSelectionItem.getSelectionNotes());
                epubManager.updateEpubSelection(epubSelectionItem);
            } else {
                if(epubSelectionItem.getSelectionType() == 1)
                    createAnalyticsHighlightNoteEvents("highlightDelete","highlights",epubSelectionItem.getSelectionDisplayText());
                else if(epubSelectionItem.getSelectionType() == 2)
                    createAnalyticsHighlightNoteEvents("noteDelete","notes",epubSelectionItem.getSelectionNotes());
                epubManager.deleteEpubSlectionItem(selectionId);
            }
        }
    }

    /**
     * name must be non-null, since replace runs outside the try. The record gets the current
     * highlight_color field; a missing record throws inside the try and is only printed.
     */
    public void updateHighlight(String name, String color) {
        name = name.replace("dt", ""); // dt10
        Integer selectionId = null;
        try {
            selectionId = Integer.parseInt(name);
        } catch (NumberFormatException e) {
        }

        EPUBManager epubManager = EPUBManager.getInstance();

        EpubSelectionItem epubSelectionItem = epubManager
                .getEpubSelectionItem(selectionId);

        try {
            epubSelectionItem.setSelectionColor(highlight_color);
            if (epubSelectionItem.getServerId() > 0) {
                epubSelectionItem.setUpdated(false);
            }
            epubManager.updateEpubSelection(epubSelectionItem);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * selectionRange arrives Base64-encoded. When its decoded text contains "div[", the characters
     * between "div[" and the first "]" must parse as an integer, or Integer.valueOf throws out of
     * this method; in that case the range is encoded again from the decoded text.
     */
    public void updateHighlightFromJavascript(String selectionRange,
                                              String selectionText) {
        byte[] data1 = Base64.decode(selectionRange);
        String SerializationString = new String(data1);
        String rangeId = "";
        if(SerializationString.contains("div[")) {
            rangeId = SerializationString.substring(SerializationString.indexOf("div[") + 4, SerializationString.indexOf("]"));
            Integer number = Integer.valueOf(rangeId);

            SerializationString = SerializationString.replace("div[" + number + "]", "div[" + number + "]");

            byte[] data = Base64.encode(SerializationString.getBytes());
            selectionRange = new String(data);
        }
        EPUBManager epubManager = EPUBManager.getInstance();

        // Targets the record from the last makeHilight; before any, the lookup uses id -1.
        EpubSelectionItem epubSelectionItem = epubManager
                .getEpubSelectionItem(newHighlightSelectionId);

        try {

            epubSelectionItem.setSelectionColor(highlight_color);
            epubSelectionItem.setPageTag(highlight_class);
            epubSelectionItem.setSelectionRange(selectionRange);
            epubSelectionItem.setSelectionType(1);
            epubSelectionItem.setSelectionDisplayText(selectionText);
            epubSelectionItem.setOpfId(epubManager.getOpfId());
            // The display title is the current TOC item's title, or the OPF id when there is no
            // TOC item.
            TOCItem tocItem = epubManager.getTocItem();
            String tocTitle = null;
            if (tocItem != null) {
                tocTitle = tocItem.getTitle();
            } else {
                tocTitle = epubManager.getOpfId();
            }
            epubSelectionItem.setSelectionDisplayTitle(tocTitle);
            if (epubSelectionItem.getServerId() > 0) {
                epubSelectionItem.setUpdated(false);
            }
            // With non-empty text the record is saved and a highlight-add event logged; with null
            // or empty text the placeholder record is deleted.
            if (selectionText != null && !selectionText.equals(""))
            {
                epubManager.updateEpubSelection(epubSelectionItem);
                createAnalyticsHighlightNoteEvents("highlightAdd","highlights",selectionText);
            } else
                epubManager.deleteEpubSlectionItem(newHighlightSelectionId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the range like updateHighlightFromJavascript, but there is no try here, so a missing
     * record for newNoteSelectionId throws to the caller.
     */
    public void updateNoteFromJavaScript(String selectionRange,
                                         String selectionText, String selectionNotes) {

        byte[] data1 = Base64.decode(selectionRange);
        String SerializationString = new String(data1);
        String rangeId = "";
        if(SerializationString.contains("div[")) {
            rangeId = SerializationString.substring(SerializationString.indexOf("div[") + 4, SerializationString.indexOf("]"));
            Integer number = Integer.valueOf(rangeId);
            SerializationString = SerializationString.replace("div[" + number + "]", "div[" + number + "]");

            byte[] data = Base64.encode(SerializationString.getBytes());
            selectionRange = new String(data);
        }
        EPUBManager epubManager = EPUBManager.getInstance();
        EpubSelectionItem epubSelectionItem = epubManager
                .getEpubSelectionItem(newNoteSelectionId);
        epubSelectionItem
                .setSelectionType(2);
        epubSelectionItem.setBookId(epubManager.getShelfItem().getId());
        epubSelectionItem.setOpfId(epubManager.getOpfId());
        epubSelectionItem.setSelectionRange(selectionRange);
        epubSelectionItem
                .setSelectionType(2);
        epubSelectionItem.setSelectionDisplayText(selectionText);

        TOCItem tocItem = epubManager.getTocItem();
        String tocTitle = null;
        if (tocItem != null) {
            tocTitle = tocItem.getTitle();
        } else {
            tocTitle = epubManager.getOpfId();
        }
        epubSelectionItem.setOpfId(epubManager.getOpfId());
        epubSelectionItem.setSelectionDisplayTitle(tocTitle);

        // The note text comes from the noteData field set by makeNote, while the selectionNotes
        // argument becomes the page tag.
        epubSelectionItem.setSelectionNotes(this.noteData);
        epubSelectionItem.setPageTag(selectionNotes);
        epubSelectionItem.setSelectionColor(highlight_color);
        epubSelectionItem.setServerId(0);
        epubSelectionItem.setStatus(1);

        // With null or empty text the placeholder is deleted and Hilite.removeNote is called for
        // the same "dt<id>" class.
        if (selectionText != null && !selectionText.equals(""))
            epubManager.updateEpubSelection(epubSelectionItem);
        else {
            epubManager.deleteEpubSlectionItem(newNoteSelectionId);
            JavaScriptInterface
                    .loadJavascript(
                            "Hilite.removeNote('dt"
                                    + newNoteSelectionId
                                    + "');",
                            this);

        }
    }

    /**
     * Does nothing without an analytics manager. The event gets screenName "Reader" plus the given
     * attribute set to displayText. When the current TOC item has an href, it is split at "#":
     * "ch1.xhtml#s2" gives contentUrl "ch1.xhtml" and contentUrlFragment "#s2". Gesture, display
     * and common attributes come from the EPUBReader context, and addCommonAttribute's result is
     * passed on as the online flag.
     */
    public void createAnalyticsHighlightNoteEvents(String event, String attribute,String displayText){
        if (awsEvents.getMobileAnalyticsManager() != null) {

            EPUBManager epubManager = EPUBManager.getInstance();
            String contentUrl = null;
            String fragmentID = null;

            AnalyticsEvent evt = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(event)
                    .withAttribute("screenName", "Reader").withAttribute(attribute, displayText);

            if (epubManager.getTocItem() != null &&
                    epubManager.getTocItem().getCompleteHref() != null) {
                epubManager.getTocItem();
                String tocItemHref = EPUBManager.getInstance().getTocItem()
                        .getCompleteHref();
                if(tocItemHref.contains("#")) {
                    fragmentID = "#" + tocItemHref.split("#")[1];
                    tocItemHref = tocItemHref.split("#")[0];
                }
                contentUrl = tocItemHref;

                evt.addAttribute("contentUrl",
                        contentUrl);
                if(fragmentID!=null)
                    evt.addAttribute("contentUrlFragment",
                            fragmentID);
                evt.addAttribute("contentSectionName", EPUBManager.getInstance()
                        .getTocItem().getTitle());
            }
            ((EPUBReader) context).awsEvents.addGestureAttributes(evt,"null");
            ((EPUBReader) context).awsEvents.addDisplayAttributes(evt,context);
            boolean isOnline = ((EPUBReader) context).awsEvents.addCommonAttribute(evt,Boolean.TRUE);
            awsEvents.awsRecordEvents(evt,isOnline);
        }
    }
    /**
     * Any exception from the WebView's touch handling is swallowed, and the event is then reported
     * as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception exception) {
        }
        return true;
    }
}
