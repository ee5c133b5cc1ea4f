/*
 * Names the bookcopyconfiguration table, its three columns and its content URI. BOOK_ID is
 * "book_Id", a different string from the "book_id" used by other tables here.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * This class defines table for copy configuration.
 */
public class BookCopyConfiguration {
	public static final String TABLE_NAME     	= "bookcopyconfiguration";
	public static final String COPIEDTEXT_LENGTH = "copiedTextLength";
	public static final String BOOK_ID 				= "book_Id";
	public static final String OPF_ID 				= "opfId";

	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/bookcopyconfiguration");
	
}
