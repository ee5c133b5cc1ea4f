// Stand-in for the PDF engine's page set (the engine is not served): one-based page numbers.
package com.soldebex.pdf;

import java.util.ArrayList;
import java.util.List;

public class PageSet {
    final List<Integer> pages = new ArrayList<>();

    public PageSet() {
    }

    public PageSet(int first, int last) {
        for (int i = first; i <= last; i++) {
            pages.add(i);
        }
    }

    public void addPage(int pageNumber) {
        pages.add(pageNumber);
    }
}
