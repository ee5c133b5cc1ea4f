package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

/**
 * ShelfToBook tables Structure
 * 
 */
public class ShelfToBook {

	/**
	 * TABLE_NAME is a compile-time constant, so referring to it above its declaration still gives
	 * .../shelfToBook.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/" + ShelfToBook.TABLE_NAME);
	
	public static final String TABLE_NAME = "shelfToBook";
	
	public static final String SHELF_ID = "shelf_Id";
	public static final String BOOK_ID = "book_Id";

	/**
	 * Gets the content URI for a shelf
	 * 
	 * @param shelfId the shelf id
	 * @return Uri, the Uri
	 */
	public static Uri getShelfIdUri(Integer shelfId) {
		// The path carries only the raw id, with no shelf_Id segment. A null argument becomes the
		// text "null".
		return Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/" + ShelfToBook.TABLE_NAME + "/" + shelfId);
	}
	
	/**
	 * Gets the content URI for a shelf and book pair
	 * 
	 * @param shelfId the shelf id
	 * @param bookId the book id
	 * @return Uri, the Uri
	 */
	public static Uri getShelfToBookIdUri(int shelfId, String bookId) {
		// Example: shelf 4 and book "b1" give .../shelfToBook/shelf_Id/4/book_Id/b1. bookId is
		// inserted unescaped.
		return Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/" + ShelfToBook.TABLE_NAME + "/" + ShelfToBook.SHELF_ID + "/" + shelfId + "/" + ShelfToBook.BOOK_ID + "/" + bookId);
	}

}
