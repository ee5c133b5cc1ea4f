/*
 * Drives the reader's WebView through each chapter load. When a page starts it shows a blocking
 * progress dialog. When it finishes, the code collects section ids from the table of contents and
 * injects the reader scripts and theme CSS. It can also swap encrypted images and videos for
 * decrypted temporary copies. It then runs a finish routine for the current reader mode, which
 * paginates or scrolls to the pending target and dismisses the dialog after a delay. The target is
 * chosen from flags on CustomWebView that callers set before a load and this class clears. Link
 * taps are intercepted: web and mail links leave the app, and internal links are decrypted and
 * loaded back into the same view, which restarts this cycle.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.CryptoException;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.ImageCryptoUtil;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Every WebView handed to the callbacks is cast to CustomWebView and the Context to EPUBReader, so
 * the client only works inside that activity and view.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Static, so shared by every instance; each non-placeholder onPageFinished overwrites it with
     * the URL of the page that just finished.
     */
    public static String videoURL = null;
    /**
     * One-shot target: after highlights are applied the element with this id is scrolled into view
     * on API 19 and later, then the field is reset to null.
     */
    public static String scrollToID = null;

    private static boolean firstTimeLoading = false;
    private static final String TAG = CustomWebViewClient.class.getSimpleName();
    /**
     * Static and shared: set false when a highlight task starts and true when it either completes
     * or is cancelled.
     */
    private static boolean isHighlightFinished = false;
    /**
     * Written by setPageLoadBoolean and polled by the wait loop in onPageFinished; volatile makes
     * the write visible to the polling thread.
     */
    private volatile boolean continuePageLoad = false;
    /**
     * Holds only the most recently started task; cancelHighlightTaskOnBack cancels this one.
     */
    public HighLightTask mHighlightTask;
    ServiceClient serviceClient;
    /**
     * Reassigned from the view argument in onPageStarted, shouldOverrideUrlLoading and
     * onPageFinished, so it tracks whichever view last called back.
     */
    private CustomWebView customWebView;
    /**
     * Shown non-cancelable when each page starts; the finish branches dismiss it, several of them
     * more than once, which is harmless for a dialog already hidden.
     */
    private ProgressDialog loadingDialog;
    private CSSStrings mCssStrings;
    private Context context;
    private Security mSecurity;
    /**
     * Assigned only in onPageFinished, so methods that read this field, such as decryptAllImage
     * and navigateHN, need at least one finished page first.
     */
    private EPUBManager manager;
    /**
     * Paths reported by the page through setPageLoadBoolean; only the pre-API-19 branch of
     * onPageFinished reads them.
     */
    private String imagePaths;
    private String videoPaths;

    private boolean isRedirected;

    /**
     * Reads the per-app preferences once and builds the loading dialog against the given context,
     * which later code casts to EPUBReader.
     */
    public CustomWebViewClient(Context mcontext, Security security) {
        super();
        googleVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(mcontext);
        context = mcontext;
        loadingDialog = new TransparentDialog(context);
        mSecurity = security;
        serviceClient = BookstoreClient.getInstance(context);
    }

    /**
     * Set when a finished URL's last path segment carries a fragment that no explicit anchor or
     * highlight navigation asked for. It persists across loads until a finish routine takes its
     * last branch and clears it.
     */
    boolean hasAnchorFragment = false;

    /**
     * Invalidates the options menu and hides the system UI after a short delay,
     * then finishes the page load.
     */

    private void delayToInvalidateActionBarForBookmark(CustomWebView view, String url) {
        // A Handler built without a Looper binds to the current thread's looper; onPageFinished
        // runs on the UI thread, so the menu refresh and hideSystemUI also run there.
        final Handler invalidateMenuHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ActivityCompat.invalidateOptionsMenu(((EPUBReader) context));
                ((EPUBReader) context).hideSystemUI();

            }

        };
        // The menu refresh waits one second, but super.onPageFinished below is called at once, not
        // after the delay.
        invalidateMenuHandler.sendEmptyMessageDelayed(0, 1000);
        super.onPageFinished(view, url);
    }

    /**
     * Injects the reader scripts, the theme and the CSS rules into the loaded page.
     */
    private void injectJavaScript() {

        // The order matters: the interface script is added first, then the theme script and theme,
        // then the CSS rules, and only then the feature functions that rely on them.
        customWebView.getJavaScriptInterface().injectJavascript();
        // A new CSSStrings is built per injection, so theme and font changes made since the last
        // page are picked up.
        mCssStrings = new CSSStrings(((EPUBReader) context));
        loadJavaScript("addJavascript('"
                + manager.getTheme(((EPUBReader) context)) + "')", customWebView);
        loadJavaScript("addTheme('"
                + manager.getTheme(((EPUBReader) context)) + "')", customWebView);
        mCssStrings.loadCSSFontRule();
        mCssStrings.loadCSSTextAlignRule();
        mCssStrings.loadthemeCss();
        loadJavaScript("checkTrigerPlay_1()", customWebView);
        loadJavaScript("checkTrigerStop()", customWebView);
        loadJavaScript("checkReadingsystem()", customWebView);
        loadJavaScript("addMathJax()", customWebView);
        loadJavaScript("popupNotes()", customWebView);
        loadJavaScript("fontObfuscation()", customWebView);
        loadJavaScript("applyClassName()", customWebView);
        loadJavaScript("addImageListener()", customWebView);
        loadJavaScript("addListener()", customWebView);
        // The section id and title collections are concatenated as text. For a standard Java list
        // holding 'a' and 'b' this yields "['a', 'b']", which is a JavaScript array literal
        // because onPageFinished stored each entry already quoted and escaped.
        loadJavaScript("getCurrentItemID(" + CustomWebView.sectionIds + ", " + CustomWebView.sectionTitles + ")", customWebView);


    }

    GoogleVersionPreferences googleVersionPreferences;

    /**
     * Applies the stored font size setting of the book to the web view.
     */

    private void loadFontSizeToWebview() {
            int defaultFontSize = googleVersionPreferences.getEpubFontSizeSetting(manager.getShelfItem().getId());
            customWebView.getSettings().setDefaultFontSize(defaultFontSize);
    }

    /**
     * Runs the given script in the given web view.
     *
     * @param javascript
     * @param mWebView
     */
    private static void loadJavaScript(String javascript, WebView mWebView) {
      // Every script in this class, apart from the javascript: URLs and the direct
      // evaluateJavascript calls, goes through JavaScriptInterface.loadJavascript.
      JavaScriptInterface.loadJavascript(javascript, mWebView);

    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal.
     */
    private static String escapeJavaScriptString(String value) {
        // A null input stays null, and string concatenation then writes the four letters null
        // between the quotes of the generated script.
        if (value == null) {
            return null;
        }
        // Sixteen extra characters of capacity leave room for a few escapes without regrowing the
        // buffer.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Each character is handled once, so a backslash is doubled before any escape
                // sequence is added and is never escaped twice. Example: O'Brien becomes O\'Brien.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                // Both quote styles are escaped because the callers wrap values in single quotes
                // in most scripts and in double quotes in changeImageSource and changeVideoSource.
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end a line in older JavaScript engines, so they would break a
                // quoted literal unless written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * When {@code false}, the reader scripts are injected on the next page load.
     */
    public boolean javascript_load_flag = false;

    /**
     * Handles the end of a page load in vertical (scrolling) mode.
     *
     * @param url
     */
    private void onPageFinishedForVerticalMode(String url) {
        // The URL check looks only at the last path segment. Example: ".../ch03.xhtml#sec2" gives
        // "ch03.xhtml#sec2", which contains '#'.
        if (!customWebView.isanchorLink && !customWebView.isHighlightLink && !customWebView.isSearch
                && url.substring(url.lastIndexOf('/') + 1).contains("#")) {
            hasAnchorFragment = true;
        }
        // Branch priority is search, then bookmark, then previous, anchor, highlight and plain
        // loads; only the first matching flag is served and cleared.
        if (customWebView.isSearch) {
            loadJavaScript("search1('" + escapeJavaScriptString(customWebView.search_word)
                    + "')", customWebView);
            customWebView.isSearch = false;
            loadingDialog.dismiss();
            ActivityCompat.invalidateOptionsMenu(manager.getActivity());

        } else if (customWebView.isbookmark) {
            customWebView.isbookmark = false;
            // The 600 ms delay lets the page lay out, so getContentHeight returns the real height
            // before the scroll is computed.
            customWebView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((EPUBReader) context).onLoadPageFinished(manager.getOpfId(), manager.getShelfItem().getId(), customWebView.getContentHeight(), customWebView.getHeight());
                    // Content height is in CSS pixels, and multiplying by the scale converts it to
                    // view pixels. Example: height 2000 at scale 1.5 gives 3000, and a percentage
                    // of "0.25" scrolls to round(750) = 750.
                    float f = customWebView.getContentHeight() * customWebView.getScale();
                    if (customWebView.percentage != null
                            && !customWebView.percentage.equals("")) {
                        // A stored position that contains any of these markers is an element
                        // reference rather than a fraction, so the page scrolls to it by id
                        // together with the reader mode.
                        if (customWebView.percentage.contains("IPCPGMAPPER_")
                                || customWebView.percentage.contains("dt") ||
                                customWebView.percentage.contains("highlight")) {
                            loadJavaScript("scrollToParagraph('" + escapeJavaScriptString(customWebView.percentage) + "'," + manager.getReaderMode() + ")", customWebView);
                        } else {
                            float d = 0;
                            try {
                                // An unparsable fraction falls back to 0, which leaves the page at
                                // its top.
                                d = Float.parseFloat(customWebView.percentage);
                            } catch (NumberFormatException e1) {
                                d = 0;
                            }
                            int per = Math.round(f * d);
                            customWebView.scrollTo(0, per);
                        }

                    }
                    customWebView.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                }
            }, 600);
        } else {
            // Coming back from the next chapter, the code only reports the load and shows the view
            // after 500 ms; it does no explicit scroll.
            if (customWebView.isprevious) {
                customWebView.isprevious = false;
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ((EPUBReader) context)
                                .onLoadPageFinished(manager.getOpfId(), manager.getShelfItem().getId(), customWebView.getContentHeight(), customWebView.getHeight());
                        loadingDialog.dismiss();
                        customWebView.setVisibility(View.VISIBLE);
                    }

                };
                handler.sendEmptyMessageDelayed(0, 500);
            } else if (customWebView.isanchorLink) {
                customWebView.isanchorLink = false;
                // The anchor jump runs at once and the dialog is dismissed at once; the load is
                // reported to the activity 500 ms later.
                loadJavaScript("gotoAnchor('"
                        + escapeJavaScriptString(customWebView.anchortag)
                        + "')", customWebView);
                loadingDialog.dismiss();
                final Handler anchorHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ((EPUBReader) context)
                                .onLoadPageFinished(manager.getOpfId(), manager.getShelfItem().getId(), customWebView.getContentHeight(), customWebView.getHeight());
                        loadingDialog.dismiss();
                    }
                };
                anchorHandler.sendEmptyMessageDelayed(0, 500);
            } else if(customWebView.isHighlightLink) {
                // isHighlightLink is not cleared here; HighLightTask.onPostExecute or navigateHN
                // clears it after the highlights exist to jump to.
                final Handler handlerForScroll = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ((EPUBReader) context).onLoadPageFinished(manager.getOpfId(), manager.getShelfItem().getId(), customWebView.getContentHeight(), customWebView.getHeight());
                        loadingDialog.dismiss();
                    }
                };
                handlerForScroll.sendEmptyMessageDelayed(0, 700);
            } else if (!hasAnchorFragment) {
                customWebView.isprevious = false;
                loadingDialog.dismiss();
                ActivityCompat.invalidateOptionsMenu(manager.getActivity());
                boolean hasHighlightTag = false;
                boolean hasFragment = false;
                // Only URLs with no '#' anywhere schedule the delayed report; "#dt" and other
                // fragment URLs end here without calling onLoadPageFinished.
                if (url.contains("#dt")) {
                    hasHighlightTag = true;
                } else if (url.contains("#")) {
                    hasFragment = true;
                }
                if (!hasHighlightTag && !hasFragment) {
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            loadingDialog.dismiss();
                            // The empty base64 data URL and about:blank are placeholder pages, not
                            // chapters, so they are not reported.
                            if (!url.equals("data:application/xhtml+xml;charset=utf-8;base64,") && !url.equals("about:blank")) {
                                ((EPUBReader) context).onLoadPageFinished(manager.getOpfId(), manager.getShelfItem().getId(), customWebView.getContentHeight(), customWebView.getHeight());
                                ActivityCompat.invalidateOptionsMenu(manager.getActivity());
                            }
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            } else {
                // The fragment flag is consumed here, so the next load starts without it.
                hasAnchorFragment = false;
                final Handler showPageHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loadingDialog.dismiss();
                        customWebView.setVisibility(View.VISIBLE);
                    }
                };
                showPageHandler.sendEmptyMessageDelayed(0, 500);
            }
            // Reset so the next load injects the scripts again; the search and bookmark branches
            // skip this line.
            javascript_load_flag = false;
        }
    }

    /**
     * Handles the end of a page load in the horizontal (paginated) modes.
     *
     * @param url
     */
    private void onPageFinishedforHorizontalMode(String url) {

        // Unlike vertical mode, a search load also sets the fragment flag here.
        if (!customWebView.isanchorLink && !customWebView.isHighlightLink) {
            Logger.debug(getClass(), "Content link is " + url.substring(url.lastIndexOf('/') + 1));
            if (url.substring(url.lastIndexOf('/') + 1).contains("#")) {
                hasAnchorFragment = true;
            }
        }
        if (customWebView.isSearch) {
            // Pagination must run before getScrollwidth so that the page columns exist when the
            // width is measured; the search then starts from page 0.
            loadJavaScript("pagination(" + manager.getReaderMode() + ")",
                    customWebView);
            loadJavaScript(
                    "getScrollwidth()", customWebView);
            manager.setCurrentpage(0);
            loadJavaScript("search1('" + escapeJavaScriptString(customWebView.search_word)
                    + "')", customWebView);
            customWebView.isSearch = false;
            // Setting the flag makes the next page load skip injectJavaScript, until a later load
            // reaches one of the branches that resets it.
            javascript_load_flag = true;
            loadingDialog.dismiss();
        } else if (customWebView.isbookmark) {
            customWebView.isbookmark = false;
            // After 500 ms the page is paginated first, because both scrollToParagraph and
            // getBookmarkPoint place the reader on a page.
            final Handler bookmarkHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    loadJavaScript("pagination(" + manager.getReaderMode() + ")",
                            customWebView);
                    if (customWebView.percentage != null
                            && !customWebView.percentage
                            .equals("")) {
                        if (customWebView.percentage.contains("IPCPGMAPPER_")
                                || customWebView.percentage.contains("dt")
                                || customWebView.percentage.contains("highlight")) {
                            loadJavaScript("scrollToParagraph('" + escapeJavaScriptString(customWebView.percentage)
                                    + "'," + manager.getReaderMode() + ")", customWebView);
                        } else {
                            // In paginated modes a plain stored value is passed as text to the
                            // page script rather than parsed into a pixel offset as in vertical
                            // mode.
                            loadJavaScript("getBookmarkPoint('" + escapeJavaScriptString(customWebView.percentage)
                                    + "')", customWebView);
                        }
                    }
                    loadingDialog.dismiss();
                }
            };
            bookmarkHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            if (customWebView.isprevious) {
                customWebView.isprevious = false;
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loadJavaScript("pagination("
                                + manager.getReaderMode() + ")",
                                customWebView);
                        loadJavaScript(
                                "getScrollwidth('"
                                        + "backward"
                                        + "')",
                                customWebView);

                        loadingDialog.dismiss();
                    }

                };
                handler.sendEmptyMessageDelayed(0, 500);
            } else if (customWebView.isanchorLink) {
                customWebView.isanchorLink = false;
                // Pagination happens at once, but the anchor jump waits 500 ms so the columns are
                // laid out before the anchor's page is located.
                loadJavaScript("pagination("
                        + manager.getReaderMode() + ")",
                        customWebView);
                loadJavaScript(
                        "getScrollwidth()", customWebView);
                final Handler anchorHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loadJavaScript("gotoAnchor('"
                                + escapeJavaScriptString(customWebView.anchortag)
                                + "')", customWebView);
                        loadingDialog.dismiss();
                    }
                };
                anchorHandler.sendEmptyMessageDelayed(0, 500);
            } else if (customWebView.isHighlightLink) {
                // Only pagination happens here; the jump to the highlight is made by
                // HighLightTask.onPostExecute or navigateHN once highlights are applied.
                loadJavaScript("pagination("
                        + manager.getReaderMode() + ")",
                        customWebView);
                loadJavaScript(
                        "getScrollwidth()", customWebView);

                final Handler handle = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loadingDialog.dismiss();
                    }
                };
                handle.sendEmptyMessageDelayed(0, 700);
            } else if (!hasAnchorFragment) {
                // An explicit page jump keeps the manager's page index in step with the scroll.
                // Example: pagetonavigate 3 on a view 1080 pixels wide sends "scrollTo(3,1080)"
                // and sets the current page to 3.
                if (customWebView.pagenavigation) {
                    customWebView.pagenavigation = false;
                    final Handler pageNavigationHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            loadJavaScript("pagination("
                                    + manager.getReaderMode() + ")",
                                    customWebView);
                            loadJavaScript(
                                    "getScrollwidth()", customWebView);
                            manager.setCurrentpage(customWebView.pagetonavigate);
                            loadJavaScript(
                                    "scrollTo("
                                            + customWebView.pagetonavigate
                                            + ","
                                            + customWebView.getMeasuredWidth()
                                            + ")", customWebView);
                            loadingDialog.dismiss();
                            customWebView.setVisibility(View.VISIBLE);
                        }

                    };
                    pageNavigationHandler.sendEmptyMessageDelayed(0, 500);
                } else {
                    // A plain forward load starts at page 0 with the same pagination and width
                    // steps.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            loadJavaScript("pagination("
                                    + manager.getReaderMode() + ")",
                                    customWebView);
                            loadJavaScript(
                                    "getScrollwidth()", customWebView);
                            manager.setCurrentpage(0);
                            loadJavaScript("scrollTo(0,"
                                    + customWebView.getMeasuredWidth() + ")", customWebView);
                            loadingDialog.dismiss();
                        }

                    };
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            } else {
                hasAnchorFragment = false;
                final Handler anchorPointHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The page is asked to locate the fragment target, starting from the
                        // manager's current page.
                        loadJavaScript("getAnchorPoint("
                                        + manager.getCurrentpage()
                                        + ")",
                                customWebView);
                        customWebView.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                        ActivityCompat.invalidateOptionsMenu(manager.getActivity());
                    }
                };
                anchorPointHandler.sendEmptyMessageDelayed(0, 600);
            }
            javascript_load_flag = false;
        }
    }


    /**
     * An AsyncTask instance can execute only once, so each call builds a new task and replaces the
     * reference.
     */
    public void callHighlightTask() {
        mHighlightTask = new HighLightTask();
        mHighlightTask.execute();
    }

    public void cancelHighlightTaskOnBack() {
        // cancel(true) may interrupt the worker; doInBackground checks isCancelled only before it
        // starts, and a cancelled task runs onCancelled instead of onPostExecute.
        if (null != mHighlightTask)
            mHighlightTask.cancel(true);
    }

    class HighLightTask extends AsyncTask<Void, Void, Void> {

        private HighLightTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            loadAndApplyHighlightAndNoteTask(HighLightTask.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            // Runs on the UI thread after the highlights exist, so a pending highlight jump can
            // find its target.
            if (customWebView.isHighlightLink) {
                loadJavaScript("gotoHighlightLink('" + escapeJavaScriptString(customWebView.highlighttag) + "')", customWebView);
            }
            customWebView.isHighlightLink = false;
            isHighlightFinished = true;
            // The argument is the message's what value, not a delay, so the view is shown on the
            // next pass of the UI loop.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    customWebView.setVisibility(View.VISIBLE);
                }

            }.sendEmptyMessage(1000);
        }

        @Override
        protected void onCancelled() {
            // Marking the task finished on cancel means nothing waiting on the flag stays blocked
            // after a back press.
            isHighlightFinished = true;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            isHighlightFinished = false;
        }

    }

    /**
     * Applies the saved highlights and notes of the current chapter to the page.
     */
    public void loadAndApplyHighlightAndNoteTask(HighLightTask mHighlightTask) {
        try {
            // The local manager shadows the field and comes straight from the singleton, so this
            // works even before onPageFinished has set the field.
            EPUBManager manager = EPUBManager.getInstance();
            List<EpubSelectionItem> highlightAndNoteList = manager
                    .getAllHighLight(manager.getShelfItem().getId(),
                            manager.getOpfId());

            // Selections are loaded for the current shelf item and chapter id; a null or empty
            // list applies nothing but still runs the scroll step below.
            if (highlightAndNoteList != null && highlightAndNoteList.size() > 0) {
                int listsize = highlightAndNoteList.size();
                for (int i = 0; i < listsize; i++) {
                    final EpubSelectionItem epubSelectionItem = highlightAndNoteList
                            .get(i);

                    String selectionRange = epubSelectionItem
                            .getSelectionRange();
                    String colorCode = epubSelectionItem.getSelectionColor();
                    String tagName = epubSelectionItem.getPageTag();

                    // Type 2 entries are applied as notes and type 1 as highlights, in both cases
                    // only with status 1; any other type or status is skipped.
                    if (epubSelectionItem.getSelectionType() == 2) {
                        if (epubSelectionItem.getStatus() == 1) {
                            loadJavaScript("Hilite.applyNoteFromXpath(\'"
                                    + escapeJavaScriptString(selectionRange) + "\'" + ","
                                    + "\'" + escapeJavaScriptString(tagName) + "\'," + "\'"
                                    + escapeJavaScriptString(colorCode) + "\');", customWebView);
                        }
                    } else if (epubSelectionItem.getSelectionType() == 1) {
                        if (epubSelectionItem.getStatus() == 1) {
                            loadJavaScript("Hilite.applyHighlightFromXpath(\'"
                                + escapeJavaScriptString(selectionRange) + "\'" + ","
                                + "\'" + escapeJavaScriptString(tagName) + "\'," + "\'"
                                + escapeJavaScriptString(colorCode) + "\');", customWebView);
                        }
                    }
                }
            }

            // Posted to the view's thread because evaluateJavascript must run on the UI thread,
            // and that call requires API 19.
            customWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19 && scrollToID != null) {
                        customWebView.evaluateJavascript(
                                "document.getElementById('" + escapeJavaScriptString(scrollToID) + "').scrollIntoView();", null);
                        scrollToID = null;
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Jumps to the highlight or note with the given tag, passing the reader mode as a second
     * quoted argument, and then clears the pending highlight state whether or not a jump was made.
     */
    public void navigateHN(String tag) {
        ActivityCompat.invalidateOptionsMenu(manager.getActivity());
        if (customWebView.isHighlightLink) {
            customWebView.isHighlightLink = false;
            customWebView.highlighttag = null;
            loadJavaScript("gotoHighlightLink('" + escapeJavaScriptString(tag) + "','" + manager.getReaderMode() + "')",
                    customWebView);
        }
        customWebView.highlighttag = null;
        customWebView.isHighlightLink = false;
    }


    /**
     * The argument does not affect the result: the method returns the "temp" cache root and
     * creates it first if it is missing.
     */
    public String createFileForEncryptedContent(String filePath) {
        File diskCachehtml = DiskCacheManager.ImageCacheParams.getRootDirectory(context, "temp");
        String path = diskCachehtml.getAbsolutePath();
        if (!diskCachehtml.exists()) {
            diskCachehtml.mkdirs();
        }
        return path;
    }

    /**
     * Returns the part after the last separator. Example: "/data/book/img/a.jpg" gives "a.jpg"; a
     * path without a separator is returned whole, since the index is -1; null or empty input gives
     * null.
     */
    public static String getFileName(String filePath) {

        String fileName = null;

        if (filePath != null && filePath.length() > 0) {
            int index = filePath.lastIndexOf(File.separator);
            fileName = filePath.substring(index + 1, filePath.length());
        }

        return fileName;

    }

    /**
     * Collects the section ids of the current chapter, injects the reader
     * scripts and finishes the load for the current reader mode.
     */
    @Override
    public void onPageFinished(WebView view, String videoURL) {
        // Registers this client on the page's JavaScript interface, so callbacks such as
        // setPageLoadBoolean reach this instance.
        customWebView.getJavaScriptInterface().setCustomWebViewClient(this);
        // Reset before the media paths are requested, so the wait below only ends for paths from
        // this load.
        continuePageLoad = false;

        // The parameter is the finished page's URL; it is stored in the static videoURL field.
        this.videoURL = videoURL;
        customWebView = (CustomWebView) view;
        manager = EPUBManager.getInstance();

        ShelfItem item = ((ShelfItem) manager.getShelfItem());

        List<TOCItem> tocIlist = manager.getItems();
        // When the current TOC entry points to a fragment, level-1 TOC entries in the same file
        // contribute their section id and title. Example: chapter "text/ch2.xhtml#s1" and entry
        // "text/ch2.xhtml#s3" titled Origins add 's3' and 'Origins'.
        if(manager.getTocItem() != null) {
            String chapterSrc = manager.getChapterSrc(manager.getTocItem());
            if (chapterSrc.contains("#")) {
                String[] sectionArray = chapterSrc.split("#");
                for (int i = 0; i < tocIlist.size(); i++) {
                    TOCItem tocItem = tocIlist.get(i);
                    if (tocItem.getCompleteHref().contains(sectionArray[0]) && tocItem.getLevel() == 1) {
                        String ids = tocItem.getCompleteHref();
                        String title = tocItem.getTitle();
                        sectionArray = ids.split("#");
                        // Entries without a fragment are skipped. A duplicate id is skipped
                        // together with its title, so ids and titles stay in the same order.
                        if (sectionArray.length >= 2) {
                            String sectionId = sectionArray[1];
                            if (view != null && !customWebView.sectionIds.contains("'" + escapeJavaScriptString(sectionId) + "'")) {
                                customWebView.sectionIds.add("'" + escapeJavaScriptString(sectionId) + "'");
                                customWebView.sectionTitles.add("'" + escapeJavaScriptString(title) + "'");
                            }
                        }
                    }
                }
            }
        }

        // Placeholder pages get no injection, decryption or finish routine.
        if (!videoURL.equals("data:application/xhtml+xml;charset=utf-8;base64,") && !videoURL.equals("about:blank")) {
            if (!javascript_load_flag) {
                injectJavaScript();
            }
            String mode = googleVersionPreferences.getDRM_migration(item.getId());
            // Only a per-book preference equal to "true", in any case, turns on decrypting the
            // page's images and videos.
            if (mode != null && mode.equalsIgnoreCase("true")) {
                getAllImageFromHtml(view);
                getAllvideosFromHtml(view);
                // Below API 19 a javascript: URL returns no value, so the page reports its paths
                // through setPageLoadBoolean. This loop spins the calling thread until that call
                // sets continuePageLoad.
                if (Build.VERSION.SDK_INT < 19) {
                    while (!continuePageLoad) {
                        /** Waits until setPageLoadBoolean delivers the image and video paths */
                    }
                    decryptAllImage(imagePaths, view);
                    decryptAllvideos(videoPaths, view);
                }
            }

            // Mode 1 is the vertical finish and modes 2 and 3 the paginated one; any other mode
            // runs neither, but the menu refresh below still happens.
            switch (manager.getReaderMode()) {
                case 1:
                    onPageFinishedForVerticalMode(videoURL);
                    break;
                case 2:
                case 3:
                    onPageFinishedforHorizontalMode(videoURL);
                    break;
            }
            delayToInvalidateActionBarForBookmark(customWebView, videoURL);
        }

    }

    /**
     * On API 19 and later the call goes through evaluateJavascript; older levels use a javascript:
     * URL, whose result comes back through setPageLoadBoolean.
     */
    private void getAllImageFromHtml(WebView view) {
        if (Build.VERSION.SDK_INT < 19) {
            String js = "javascript:getAllImageInOldApi()";
            view.loadUrl(js);
        } else {
            view.evaluateJavascript("javascript:getAllImage();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String values) {
                }
            });
        }

    }

    private void getAllvideosFromHtml(WebView view) {
        if (Build.VERSION.SDK_INT < 19) {
            String js = "javascript:getAllvideosInOldApi()";
            view.loadUrl(js);
        } else {
            view.evaluateJavascript("javascript:getAllvideos()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String values) {
                    // The callback value is the script result in JSON form; decryptAllvideos
                    // strips its double quotes before splitting.
                    decryptAllvideos(values, view);
                }
            });
        }

    }


    public void decryptAllImage(String values, WebView view) {
        if (values != null) {

            try {
                if (values.length() > 0) {

                    values = values.replace("\"", "");
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            String UnzipPath = manager.getDirectoryPath();
            ShelfItem shelfItem = (ShelfItem) manager.getShelfItem();
            String encryptionKey = "";
            // A stored encrypted key is decrypted for use; without one, a key is generated from
            // the shelf item.
            if (shelfItem.getEncKey() != null) {
                encryptionKey = mSecurity.decryptRandomKey(shelfItem
                        .getEncKey());
            } else {
                encryptionKey = mSecurity
                        .generateRandomUUIDForBookContent(shelfItem);
            }

            String decryptedPath = createFileForEncryptedContent(UnzipPath);

            System.out.println("decryptedpath= " + decryptedPath);

            if (values != null && values.length() > 0) {


                String[] array = values.split(",");

                if (array != null && array.length > 0) {
                    String encrImagePath = "";
                    for (int i = 0; i < array.length; i++) {
                        try {

                            encrImagePath = array[i].substring(7,
                                    array[i].length());

                            encrImagePath = encrImagePath.trim();
                        } catch (Exception re) {
                            System.out.println("null pointer indexarray");
                            re.printStackTrace();
                        }
                        File encryptedFile = new File(encrImagePath);

                        String fileName = getFileName(encrImagePath);
                        File decryptedFile = new File(decryptedPath + File.separator + fileName);

                        // An existing decrypted copy is reused, so each file is decrypted only
                        // once. If createNewFile returns false because the file appeared
                        // meanwhile, the entry is left as is.
                        if (!decryptedFile.exists()) {
                            try {
                                if (decryptedFile.createNewFile()) {
                                    ImageCryptoUtil.decrypt(encryptionKey,
                                            encryptedFile, decryptedFile);
                                    changeImageSource(view, array[i], "file://" + decryptedFile.getAbsolutePath());

                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                // A failed decryption deletes the partial file, so a later load
                                // tries again instead of reusing a broken copy.
                                decryptedFile.delete();
                            } catch (CryptoException e) {
                                e.printStackTrace();
                                decryptedFile.delete();
                            }
                        } else {
                            changeImageSource(view, array[i], "file://" + decryptedFile.getAbsolutePath());
                        }

                    }
                }
            }
        }

    }

    /**
     * Same steps as decryptAllImage, but the page's video sources are repointed.
     */
    public void decryptAllvideos(String values, WebView view) {
        if (values != null) {

            try {
                if (values.length() > 0) {

                    values = values.replace("\"", "");
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String UnzipPath = manager.getDirectoryPath();
            ShelfItem shelfItem = (ShelfItem) manager.getShelfItem();
            String encryptionKey = "";
            // Key choice matches decryptAllImage: the decrypted stored key, or one generated from
            // the shelf item.
            if (shelfItem.getEncKey() != null) {
                encryptionKey = mSecurity.decryptRandomKey(shelfItem
                        .getEncKey());
            } else {
                encryptionKey = mSecurity
                        .generateRandomUUIDForBookContent(shelfItem);
            }
            String decryptedPath = createFileForEncryptedContent(UnzipPath);

            if (values != null && values.length() > 0) {

                String[] array = values.split(",");

                if (array != null && array.length > 0) {
                    String encrImagePath = "";
                    for (int i = 0; i < array.length; i++) {
                        try {
                            encrImagePath = array[i].substring(7,
                                    array[i].length());
                            encrImagePath = encrImagePath.trim();
                        } catch (Exception re) {
                            re.printStackTrace();
                        }
                        File encryptedFile = new File(encrImagePath);

                        String fileName = getFileName(encrImagePath);
                        File decryptedFile = new File(decryptedPath + File.separator + fileName);
                        // An existing copy is reused; decryption failures delete the partial file
                        // so a later load retries.
                        if (!decryptedFile.exists()) {
                            try {
                                if (decryptedFile.createNewFile()) {
                                    ImageCryptoUtil.decrypt(encryptionKey,
                                            encryptedFile, decryptedFile);
                                    changeVideoSource(view, array[i], "file://" + decryptedFile.getAbsolutePath());
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                decryptedFile.delete();
                            } catch (CryptoException e) {
                                e.printStackTrace();
                                decryptedFile.delete();
                            }
                        } else {
                            changeVideoSource(view, array[i], "file://" + decryptedFile.getAbsolutePath());
                        }

                    }
                }
            }
        }

    }


    protected void changeImageSource(WebView webView, String originalURL,
                                     String newURL) {

        // Both URLs go inside double quotes, and escapeJavaScriptString escapes double quotes as
        // well. loadUrl with javascript: works on every API level.
        String script = "javascript:changeImage(\"" + escapeJavaScriptString(originalURL) + "\",\""
                + escapeJavaScriptString(newURL) + "\")";

        webView.loadUrl(script);
    }

    protected void changeVideoSource(WebView webView, String originalURL, String newURL) {

        // Same form as changeImageSource but calls the page's changeVideo.
        String script = "javascript:changeVideo(\"" + escapeJavaScriptString(originalURL) + "\",\""
                + escapeJavaScriptString(newURL) + "\")";

        webView.loadUrl(script);
    }

    /**
     * Shows the loading dialog while a new page starts loading.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.customWebView = (CustomWebView) view;
        // Non-cancelable so the user cannot dismiss the dialog during a load; only the finish
        // routines hide it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        this.customWebView.ontouch = false;
        super.onPageStarted(view, url, favicon);

    }

    /**
     * Called by the page with its media paths. The flag is written last, and its volatile write
     * makes both paths visible to the thread in the wait loop.
     */
    public void setPageLoadBoolean(String imagePaths, String videoPaths) {
        this.imagePaths = imagePaths;
        this.videoPaths = videoPaths;
        continuePageLoad = true;
    }
    /**
     * Opens web links in the browser, mail links in a mail app and loads
     * other links as chapters of the book.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.customWebView = (CustomWebView) view;
        // Web links, including bare "www" links, open in an external viewer after an analytics
        // event is recorded.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www")) {
            createStatsEventForLink("externalLinkClick", url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } else if (url.startsWith("mailto:")) {
            // Only the To address is passed to the send intent; the subject is left empty.
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, "");
            context.startActivity(i);
        } else {
            ((EPUBReader) context).ttsHandler.stopTtsOnLinks();
            EPUBManager manager = EPUBManager.getInstance();
            String chaptersrc = url.substring(url.lastIndexOf('/') + 1);
            if (chaptersrc.contains("#")) {
                // The anchor is cut at the last '#' and keeps the '#'. Example:
                // "../Text/ch5.xhtml#note12" gives chapter "ch5.xhtml" and anchortag "#note12".
                int index = chaptersrc.lastIndexOf("#");
                String anchor_id = chaptersrc.substring(index);
                customWebView.isanchorLink = true;
                customWebView.anchortag = anchor_id;
                chaptersrc = chaptersrc.substring(0, index);

            } else {
                customWebView.isanchorLink = false;

            }
            manager.getEPub();
            ((EPUBReader) context).mSpineItem = manager.getSpineforAnchorLink(chaptersrc);
            // If no spine entry matches the file name, only a message is printed and the current
            // page stays.
            Itemref anchorITem = ((EPUBReader) context).mSpineItem;
            try {
                if (anchorITem != null) {
                    // Chapter index, spine id and TOC item are updated before the load, so
                    // onPageFinished works on the new chapter.
                    manager.setChapterindex(anchorITem.getIndex());
                    ((EPUBReader) context).setChapterIndex(anchorITem.getIndex());
                    manager.setOpfId(anchorITem.getIdref());

                    String filepath = manager.getCompleteChapterUrl(anchorITem);
                    manager.setTocItem(anchorITem);
                    filepath.substring(0, filepath.lastIndexOf('/'));
                    ShelfItem item = ((ShelfItem) manager.getShelfItem());

                    // CP books are decrypted with the manager's key and IV, retail books with
                    // the key their pages were encrypted with on unpacking (the book's unique
                    // identifier), and all others with a key derived from the shelf item.
                    if (Utility.isCPBook(item)) {
                        String content = manager
                                .decryptEpubBookPage(filepath,
                                        manager.getKeyString(), manager.getIvString());

                        // Using the chapter's path as the base URL lets relative images, styles
                        // and links resolve. This load triggers onPageStarted and onPageFinished,
                        // which consume the isanchorLink flag set above.
                        view.loadDataWithBaseURL(filepath, content,
                                "application/xhtml+xml", "utf-8", "");
                    } else if (Utility.isRetailUserBook(item) || Utility.isCPBook(item)) {
                        String key = mSecurity.decryptUserId(googleVersionPreferences.getUniqueBookIdentifier(item.getId()));
                        String chapterResourceContent = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
                                filepath, context, key);
                        view.loadDataWithBaseURL(filepath, chapterResourceContent,
                                "application/xhtml+xml", "utf-8", "");
                    } else {
                        String key = mSecurity.generateRandomUUIDForBookContent(item);
                        String chapterResourceContent = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
                                filepath, context, key);
                        view.loadDataWithBaseURL(filepath, chapterResourceContent,
                                "application/xhtml+xml", "utf-8", "");
                    }
                    // Internal link events record the chapter's file path, which
                    // createStatsEventForLink trims to start at the base folder.
                    createStatsEventForLink("internalLinkClick", filepath);
                } else {
                    System.out.println("drm:anchoritem is null");
                }
            } catch (Exception e) {
                // A decryption or load failure is only printed, and the reader stays on the
                // current page.
                e.printStackTrace();
            }
        }
        // Every branch returns true, so the WebView does not load the URL itself.
        return true;
    }

    /**
     * Records a link event only when the analytics manager exists. Double slashes are collapsed
     * first. Example: "/data/app//books/ch1.xhtml" becomes "/data/app/books/ch1.xhtml".
     */
    public void createStatsEventForLink(String eventType, String url){
        final AWSEvents events = AWSEvents.getInstance(context);
        if (events.getMobileAnalyticsManager() != null) {

            url = url.replace("//", "/");
            if(eventType.equals("internalLinkClick")){
                // Internal URLs are cut to start at the base folder, so the folder name must occur
                // in the path or substring gets -1 and throws.
                url = url.substring(url.indexOf(events.getBaseFolder()));
            }

            final AnalyticsEvent evt = events
                    .getMobileAnalyticsManager().getEventClient()
                    .createEvent(eventType);


            evt.addAttribute("linkURL", url);
            evt.addAttribute("screenName", "Reader");
            // The event is sent with the common attributes from the activity's event helper, and a
            // screen name of Reader.
            events.awsRecordEvents(evt, ((EPUBReader) context).awsEvents
                    .addCommonAttribute(evt, true ));
        }
    }
}
