/*
 * Builds content URIs for the books table by appending a column name from BooksInterface and a
 * value to CONTENT_URI, one helper per filter.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Books implements BooksInterface{
	
	public static final String	TABLE_NAME	= "books";

	public static final Uri CONTENT_URI = Uri
	.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/books");
	
	public static Uri getIdUri(String id) {

		return Uri.parse(CONTENT_URI + "/" + BOOK_ID + "/" + id);
	}
	/**
	 * Author and title go through Uri.encode, so spaces or slashes in them stay inside one path
	 * segment; id, limit, format and status are appended as given.
	 */
	public static Uri getBookAuthorUri(String Author) {

		return Uri.parse(CONTENT_URI + "/" + AUTHOR + "/" + Uri.encode(Author));
	}
	
	public static Uri getBookTitleUri(String Title) {

		return Uri.parse(CONTENT_URI + "/" + BOOK_TITLE + "/" + Uri.encode(Title));
	}
	/**
	 * Uses the literal segment lim instead of a column name; for "10" it yields CONTENT_URI
	 * followed by /lim/10.
	 */
	public static Uri getLimitUri(String Limit) {

		return Uri.parse(CONTENT_URI + "/" + "lim" + "/" + Limit);
	}
	public static Uri getBookFormatUri(int bookformat) {

		return Uri.parse(CONTENT_URI + "/" + BOOK_FORMAT + "/" + bookformat);
	}
	public static Uri getBookDownLoadStatusUri(int status) {

		return Uri.parse(CONTENT_URI + "/" + DOWNLOAD_STATUS + "/" + status);
	}
}
