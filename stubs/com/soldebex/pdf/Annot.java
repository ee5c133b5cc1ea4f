// Stand-in for the PDF engine's annotation (the engine is not served), over a PDFBox annotation
// dictionary. Two wrappers of the same dictionary are equal.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Annot {
    /** The annotation subtypes in the order of the PDF specification; getType gives the index. */
    private static final List<String> SUBTYPES = Arrays.asList("Text", "Link", "FreeText", "Line",
            "Square", "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly",
            "StrikeOut", "Stamp", "Caret", "Ink", "Popup", "FileAttachment", "Sound");
    public static final int e_Text = 0;
    public static final int e_Link = 1;
    public static final int e_Highlight = 8;

    protected final PDFDoc doc;
    private final PDAnnotation annot;

    public Annot(PDFDoc doc, COSDictionary dict) {
        this.doc = doc;
        try {
            annot = PDAnnotation.createAnnotation(dict);
        } catch (IOException e) {
            throw new PDFNetException("annotation", e);
        }
    }

    protected Annot(Annot other) {
        this(other.doc, other.annot.getCOSObject());
    }

    public PDAnnotation pd() {
        return annot;
    }

    public int getType() {
        return SUBTYPES.indexOf(annot.getSubtype());
    }

    public Obj getSDFObj() {
        return new Obj(annot.getCOSObject(), doc.getObjNum(annot.getCOSObject()));
    }

    /** The page that holds this annotation, or null when it is on none. */
    public Page getPage() {
        for (PDPage page : doc.getPDDocument().getPages()) {
            try {
                for (PDAnnotation a : page.getAnnotations()) {
                    if (a.getCOSObject() == annot.getCOSObject()) {
                        return new Page(doc, page);
                    }
                }
            } catch (IOException e) {
                throw new PDFNetException("annotations", e);
            }
        }
        return null;
    }

    public Rect getRect() {
        PDRectangle r = annot.getRectangle();
        return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    public void setContents(String contents) {
        annot.setContents(contents);
    }

    /** @param components the number of colour components used, 3 for RGB */
    public void setColor(ColorPt color, int components) {
        annot.setColor(new PDColor(new float[]{(float) color.get(0), (float) color.get(1), (float) color.get(2)}, PDDeviceRGB.INSTANCE));
    }

    /** Draws the appearance again; the rectangle stays where it was put. */
    public void refreshAppearance() {
        PDRectangle rect = annot.getRectangle();
        annot.constructAppearances(doc.getPDDocument());
        annot.setRectangle(rect);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Annot && ((Annot) o).annot.getCOSObject() == annot.getCOSObject();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(annot.getCOSObject());
    }
}
