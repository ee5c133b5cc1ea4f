package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 *This class provides the columns and URI
 *for mapping ipef files to books in the database 
 *
 */
public class IpefToBook {
	public static final String _ID="_id";
	public static final String _TABLE_NAME="IpefToBook";
	public static final String _SITE_CODE="siteCode";
	public static final String _PREENTITLEMENT_URL="preentitlementfileURL";
	public static final String _BOOK_ID="book_id";
	
    /**
     * The path keeps the table name's mixed case. Uri equality compares text case-sensitively, so
     * URIs built by hand must match that spelling exactly.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME);
}
