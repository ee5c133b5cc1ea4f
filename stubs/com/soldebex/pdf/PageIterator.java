// Stand-in for the PDF engine's page iterator (the engine is not served).
package com.soldebex.pdf;

import java.util.Iterator;

public class PageIterator implements Iterator<Page> {
    private final PDFDoc doc;
    private int next = 1;

    PageIterator(PDFDoc doc) {
        this.doc = doc;
    }

    @Override
    public boolean hasNext() {
        return next <= doc.getPageCount();
    }

    @Override
    public Page next() {
        return doc.getPage(next++);
    }
}
