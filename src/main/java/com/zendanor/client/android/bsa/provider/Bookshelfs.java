/*
 * Names the bookshelf table and its columns and builds its content URIs. Implementing
 * EbookBaseColumns brings in _ID, AUTHORITY and the shared catalog columns. This class adds
 * download, subscription, reading-progress, product and account columns on top of them. Both
 * helpers append their argument raw to CONTENT_URI.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * This class defines the columns and URIs of the bookshelf table.
 */
public class Bookshelfs implements EbookBaseColumns {
    public static final String TABLE_NAME = "bookshelf";

    public static final String _DOWNLOAD_DATE = "download_date";

    public static final String _BOOK_TYPE = "bookType";

    /**
     * _SUBSCRIBED, _ITEM_TYPE, _PRODUCT_TYPE and isNew hide the interface constants of the same
     * names and carry the same values, so either reference yields the same string. A change to one
     * must be mirrored in the other.
     */
    public static final String _SUBSCRIBED = "subscribed";

    public static final String _SUBSCRIPTION_START_DATE = "subscription_start_date";

    public static final String _SUBSCRIPTION_END_DATE = "subscription_end_date";

    public static final String _LAST_READ_PAGE = "last_read_page";

    public static final String _USER_RATING = "user_rating";

    public static final String _READ_COUNT = "read_count";

    public static final String _READ_STATUS = "read_status";

    public static final String _LAST_READ_DATE = "last_read_date";

    public static final String _SUBCRIBED_STATUS = "Subcribed";

    public static final String _LAST_READ_PERCENT = "lastReadPercent";
    
    public static final String _INSTITUTION_ID = "institutionID";
    
    public static final String _SERVER_URL = "serverUrl" ;

    public static final String _DOWNLOAD_ID = "downloadId" ;
    
    public static final String _UNIQUE_KEY = "uniqueKey" ;

    public static final String _ENCRYPTION_KEY = "encKey" ;
    
    public static final String _PRODUCT_URL = "producturl" ;
    
    public static final String _FILE_SIZE = "fileSize" ;
    
    public static final String _ITEM_TYPE = "itemtype" ;   
    
    public static final String _PRODUCT_TYPE = "producttype" ; 
    
    public static final String _PRODUCTFORM = "productform" ; 
    
    public static final String VERSION = "version" ;
    
    public static final String _SITE_ID = "siteId" ;

    public static final String _USER_ID = "user_id" ;
    
    public static final String _Large_IMAGE_URL = "largeImageUrl" ;
    public static final String isNew = "is_new";

    public static final String _ENTITLEMENT_URL = "entitlementUrl";

    public static final String _ACCOUNT_ID = "account_Id";
    
    public static final String _PRODUCTCODE = "productCode";
    
    public static final String _AUTHOR = "author";
    
    public static final String _FREE="free";

    /**
     * Repeats EbookBaseColumns.AUTHORITY as a literal instead of referencing it.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/bookshelf");

    /**
     * Builds the same shape as getUri, e.g. getLimitUri("10") and getUri("10") both give
     * .../bookshelf/10, so the two cannot be told apart by the URI alone.
     */
    public static Uri getLimitUri(String limit) {
        return Uri.parse(CONTENT_URI + "/" + limit);
    }

    /**
     * This method returns the URI of a book.
     */
    public static Uri getUri(String bookId) {
        return Uri.parse(CONTENT_URI + "/" + bookId );
    }

}
