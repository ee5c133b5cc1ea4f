// Stand-in for the PDF engine's sticky-note annotation (the engine is not served), a PDFBox
// text annotation with a 20 x 20 icon whose lower left corner is the given point.
package com.soldebex.pdf.annots;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Point;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;

public class Text extends Annot {
    /** The icon names of the PDF specification, in its order. */
    private static final String[] ICONS = {"Comment", "Key", "Note", "Help", "NewParagraph", "Paragraph", "Insert"};

    private Text(PDFDoc doc, PDAnnotationText text) {
        super(doc, text.getCOSObject());
    }

    public static Text create(PDFDoc doc, Point pos) {
        PDAnnotationText text = new PDAnnotationText();
        text.setRectangle(new PDRectangle((float) pos.x, (float) pos.y, 20, 20));
        return new Text(doc, text);
    }

    public void setIcon(int icon) {
        ((PDAnnotationText) pd()).setName(ICONS[icon]);
    }

    public void setPopup(Popup popup) {
        ((PDAnnotationText) pd()).setPopup((PDAnnotationPopup) popup.pd());
    }
}
