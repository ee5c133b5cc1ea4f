// Stand-in for the PDF engine's popup annotation (the engine is not served).
package com.soldebex.pdf.annots;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;

public class Popup extends Annot {
    private Popup(PDFDoc doc, PDAnnotationPopup popup) {
        super(doc, popup.getCOSObject());
    }

    public static Popup create(PDFDoc doc, Rect rect) {
        PDAnnotationPopup popup = new PDAnnotationPopup();
        popup.setRectangle(new PDRectangle((float) rect.getX1(), (float) rect.getY1(),
                (float) (rect.getX2() - rect.getX1()), (float) (rect.getY2() - rect.getY1())));
        return new Popup(doc, popup);
    }

    public void setParent(Annot parent) {
        ((PDAnnotationPopup) pd()).setParent((PDAnnotationMarkup) parent.pd());
    }
}
