// Stand-in for the PDF engine's page label (the engine is not served): the label PDFBox reads
// from the document's page labels, empty when it has none.
package com.soldebex.pdf;

public class PageLabel {
    private final String title;

    PageLabel(String title) {
        this.title = title;
    }

    public String getLabelTitle(int pageNumber) {
        return title;
    }
}
