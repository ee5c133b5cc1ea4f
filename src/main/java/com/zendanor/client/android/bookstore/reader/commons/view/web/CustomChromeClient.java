/*
 * Receives JavaScript alert() calls from the reader's web view and treats them as messages from
 * page script. An alert whose text starts with "CLASS" carries, as its third space-separated word,
 * the "dt<id>" class of a tapped mark. That id is looked up through the service client: a type-1
 * selection opens the highlight popup and a type-2 selection opens the note display on the
 * EPUBReader context. Every alert is confirmed and reported as handled, so no dialog appears, and
 * the other callbacks defer to WebChromeClient.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class CustomChromeClient extends WebChromeClient {

    private CustomWebView customWebView;
    private Context context;
    /**
     * Shared client from BookstoreClient.getInstance, used only to read selection records by id.
     */
    private ServiceClient mController;

    public CustomChromeClient(Context context) {
        this.context = context;
        mController = BookstoreClient.getInstance(this.context);


    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {

        customWebView = (CustomWebView) view;
        Log.v("LogTag JavaScript Retur", message);

        if (message != null && message != null) {

            boolean isnoteLinkClicked = message.startsWith("CLASS");

            // Confirming before the lookup means the page's alert call is released even if the
            // handling below throws.
            result.confirm();

            if (isnoteLinkClicked) {


                // For "CLASS x dt12", classname[2] is "dt12", which gives id 12. A message with
                // fewer than three words throws here, outside the try.
                String[] classname = message.split(" ");
                // convert the class value ("dt<id>") to its numeric id
                Integer mHighLightID = getHighlightNoteId(classname[2]);

                EpubSelectionItem epubSelectionItem = mController.getEpubSelectionItemfromTable(mHighLightID);

                try {

                    // The casts to EPUBReader sit inside the try, so a different context type only
                    // prints a stack trace; an unknown id or another type does nothing.
                    if (epubSelectionItem != null && epubSelectionItem.getSelectionType() == 1) {

                        ((EPUBReader) context).mHighlightUIHelper.showHighlightPopView(classname[2]);


                    } else if (epubSelectionItem != null && epubSelectionItem.getSelectionType() == 2) {

                        ((EPUBReader) context).mHighlightAndNotesHelper.noteDisplay(classname[2], false);
                        EPUBReader.notesEditMode = true;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;

        } else {
            result.confirm();
        }
        return true;
    }

    /**
     * Removes every "dt" and parses the rest, so "dt12" gives 12. A non-numeric remainder returns
     * null, and a null argument throws from replace.
     */
    public static Integer getHighlightNoteId(String newHighlightNoteId) {
        try {
            return Integer.parseInt(newHighlightNoteId.replace("dt", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {

        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

}
