// Stand-in for the PDF engine's text extractor (the engine is not served): PDFBox reads the text
// of a page area.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripperByArea;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class TextExtractor {
    private PDPage page;

    public void begin(Page page) {
        this.page = page.getPDPage();
    }

    public String getTextUnderAnnot(Annot annot) {
        return textIn(page, annot.getRect());
    }

    /** The text of the page inside rect (PDF units, origin at the lower left). */
    static String textIn(PDPage page, Rect rect) {
        try {
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            float height = page.getMediaBox().getHeight();
            stripper.addRegion("r", new Rectangle2D.Double(rect.getX1(), height - rect.getY2(),
                    rect.getX2() - rect.getX1(), rect.getY2() - rect.getY1()));
            stripper.extractRegions(page);
            return stripper.getTextForRegion("r").trim();
        } catch (IOException e) {
            throw new PDFNetException("text extraction", e);
        }
    }
}
