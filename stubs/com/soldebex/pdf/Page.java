// Stand-in for the PDF engine's page (the engine is not served), over a PDFBox page.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

public class Page {
    private final PDFDoc doc;
    private final PDPage page;

    Page(PDFDoc doc, PDPage page) {
        this.doc = doc;
        this.page = page;
    }

    public PDPage getPDPage() {
        return page;
    }

    /** @return the one-based page number */
    public int getIndex() {
        return doc.getPDDocument().getPages().indexOf(page) + 1;
    }

    public int getNumAnnots() {
        return annotations().size();
    }

    public Annot getAnnot(int index) {
        return new Annot(doc, annotations().get(index).getCOSObject());
    }

    public void annotRemove(int index) {
        List<PDAnnotation> list = annotations();
        list.remove(index);
        page.setAnnotations(list);
    }

    public void annotPushBack(Annot annot) {
        List<PDAnnotation> list = annotations();
        list.add(annot.pd());
        page.setAnnotations(list);
        annot.pd().setPage(page);
        // numbered when it joins the document, in the order annotations are added
        doc.getObjNum(annot.pd().getCOSObject());
    }

    private List<PDAnnotation> annotations() {
        try {
            return page.getAnnotations();
        } catch (IOException e) {
            throw new PDFNetException("annotations", e);
        }
    }
}
