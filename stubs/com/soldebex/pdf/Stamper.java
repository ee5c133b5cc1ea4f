// Stand-in for the PDF engine's stamper (the engine is not served): PDFBox draws the text on
// each page of the set, scaled to a share of the page width, aligned and with the opacity set.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.io.IOException;

public class Stamper {
    public static final int e_horizontal_left = -1;
    public static final int e_horizontal_center = 0;
    public static final int e_horizontal_right = 1;
    public static final int e_vertical_bottom = -1;
    public static final int e_vertical_center = 0;
    public static final int e_vertical_top = 1;

    private final double widthShare;
    private int horizontal = e_horizontal_center;
    private int vertical = e_vertical_center;
    private double opacity = 1;

    /** @param widthShare the share of the page width the text takes (the size type and height share are not used) */
    public Stamper(int sizeType, double widthShare, double heightShare) {
        this.widthShare = widthShare;
    }

    public void setAlignment(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public void stampText(PDFDoc doc, String text, PageSet pages) {
        try {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int n : pages.pages) {
                PDPage page = doc.getPDDocument().getPage(n - 1);
                PDRectangle box = page.getMediaBox();
                float size = (float) (widthShare * box.getWidth() * 1000 / Math.max(1, font.getStringWidth(text)));
                float width = font.getStringWidth(text) * size / 1000;
                float x = box.getLowerLeftX() + (box.getWidth() - width) * (horizontal + 1) / 2;
                float y = box.getLowerLeftY() + (box.getHeight() - size) * (vertical + 1) / 2;
                PDExtendedGraphicsState state = new PDExtendedGraphicsState();
                state.setNonStrokingAlphaConstant((float) opacity);
                try (PDPageContentStream out = new PDPageContentStream(doc.getPDDocument(), page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    out.setGraphicsStateParameters(state);
                    out.beginText();
                    out.setFont(font, size);
                    out.newLineAtOffset(x, y);
                    out.showText(text);
                    out.endText();
                }
            }
        } catch (IOException e) {
            throw new PDFNetException("stamp", e);
        }
    }
}
