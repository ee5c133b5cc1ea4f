// Stand-in for the PDF engine's highlight annotation (the engine is not served).
package com.soldebex.pdf.annots;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;

public class Highlight extends Annot {
    public Highlight(Annot annot) {
        super(annot);
    }

    public String getTitle() {
        return pd().getCOSObject().getString("T");
    }

    /** The colour as RGB components 0..1; a gray colour gives three equal components. */
    public ColorPt getColorAsRGB() {
        PDColor color = pd().getColor();
        float[] c = color == null ? new float[]{0, 0, 0} : color.getComponents();
        return c.length >= 3 ? new ColorPt(c[0], c[1], c[2]) : new ColorPt(c[0], c[0], c[0]);
    }
}
