/*
 * Names the imageshelf table and its columns and builds URIs under CONTENT_URI for it. It
 * implements no interface, so it declares its own _ID.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 *This class provides the columns and URIs
 *for storing and retrieving images in the database
 *
 */
public class ImageShelf {
	public static final String _ID = "_id";
	public static final String _TABLE_NAME = "imageshelf";
	public static final String _CHAPTER_ID = "chap_id";
	public static final String _MEDIA_TYPE = "media_type";
	public static final String _IMAGE_URI = "image_uri";
	public static final String _BOOK_ID = "book_id";
	public static final String _TITLE = "title";
	public static final String _DESCRIPTION = "desecription";
	public static final String _IMAGE_ID = "image_id";
	public static final String _THUMP_IMAGE_PATH="thump_image_upath";
    public static final String _DOWNLOAD_STATUS="download_status";
	public static final String _LAST_UPDATED_DATE = "last_updated";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME);
    
    
    public static Uri getLimitUri(String limit) {
        return Uri.parse(CONTENT_URI + "/" + limit);
    }
    
    /**
     * Joins the prefix to the id with no slash, e.g. "42" gives .../imageshelf/book42.
     */
    public static Uri getBookUri(String bookId) {
    	return Uri.parse(CONTENT_URI + "/"+"book"  + bookId);
    }
    
    /**
     * Encodes only the image id, while the book id goes in raw. For example, image "a b" of book
     * "7" gives .../imageshelf/imagea%20b/7.
     */
    public static Uri getImageUri(String bookId,String imageId) {
    	return Uri.parse(CONTENT_URI + "/"+ "image"+ Uri.encode(imageId)+"/"+bookId);
    }

    /**
     * Neither id is encoded here, unlike in getImageUri, and the book id comes first: book "7",
     * image "3" gives .../imageshelf/description7/3.
     */
    public static Uri getImageDescriptionUri(String bookId,String imageId) {
    	return Uri.parse(CONTENT_URI + "/"+ "description"+ bookId  + "/" + imageId);
    }
}
