/*
 * Names the accountcopyconfiguration table, its columns and its content URI. The URI writes out
 * the same authority string as EbookBaseColumns.AUTHORITY, and the class holds only constants.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * This class defines table for copy configuration.
 */
public class AccountCopyConfiguration {
	public static final String TABLE_NAME     	= "accountcopyconfiguration";
	public static final String ISCOPYCONFIG_ENABLED = "isCopyConfigEnabled";
	public static final String MAXCOPY_LENGTH 	= "maxCopyLength";
	public static final String ACCOUNT_ID 				= "account_Id";

	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/accountcopyconfiguration");
	
}
