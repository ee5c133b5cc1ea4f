package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * This class defines the table name and URIs of the catalog of ebooks.
 */
public class Catalogs implements EbookBaseColumns {
    public static final String TABLE_NAME = "ebooks";
    
    /**
     * Built from AUTHORITY and TABLE_NAME, so renaming the table also changes this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME);
    
    /**
     * Same path shape as getUri, so a limit and a book id share one segment.
     */
    public static Uri getLimitUri(String limit) {
        return Uri.parse(CONTENT_URI + "/" + limit);
    }
    
    public static Uri getUri(String bookId) {
    	return Uri.parse(CONTENT_URI + "/" + bookId );
    }
}
