// Stand-in for the PDF engine's bookmark helper (the engine is not served). The user bookmarks
// are the document's outline, kept by PDFBox, and cross as JSON {"<page index>": "<title>"}.
package com.soldebex.pdf.utils;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

public class BookmarkManager {
    /** Replaces the outline of the view's document with the bookmarks in json. */
    public static void importPdfBookmarks(PDFViewCtrl ctrl, String json) throws JSONException {
        PDDocument pdf = ctrl.getDoc().getPDDocument();
        JSONObject bookmarks = new JSONObject(json);
        PDDocumentOutline outline = new PDDocumentOutline();
        for (Iterator<String> keys = bookmarks.keys(); keys.hasNext(); ) {
            String key = keys.next();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle(bookmarks.getString(key));
            item.setDestination(pdf.getPage(Integer.parseInt(key)));
            outline.addLast(item);
        }
        pdf.getDocumentCatalog().setDocumentOutline(outline);
    }

    public static String exportPdfBookmarks(PDFDoc doc) throws JSONException {
        PDDocument pdf = doc.getPDDocument();
        JSONObject bookmarks = new JSONObject();
        PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            try {
                for (PDOutlineItem item : outline.children()) {
                    bookmarks.put(String.valueOf(pdf.getPages().indexOf(item.findDestinationPage(pdf))), item.getTitle());
                }
            } catch (IOException e) {
                throw new PDFNetException("outline", e);
            }
        }
        return bookmarks.toString();
    }
}
