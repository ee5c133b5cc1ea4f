// Stand-in for the PDF engine's user bookmark entry (the engine is not served).
package com.soldebex.pdf.model;

public class UserBookmarkItem {
    public final int pageNumber;
    public final String title;

    public UserBookmarkItem(int pageNumber, String title) {
        this.pageNumber = pageNumber;
        this.title = title;
    }
}
